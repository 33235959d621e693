/**
 * A vertex of an X-file mesh: its x, y and z position.
 */
class VertexData {
	// 頂点の座標
	float posX, posY, posZ;

	public void setPosX(float value) {
		this.posX = value;
	}
	public float getPosX() {
		return posX;
	}
	public void setPosY(float value) {
		this.posY = value;
	}
	public float getPosY() {
		return posY;
	}
	public void setPosZ(float value) {
		this.posZ = value;
	}
}
