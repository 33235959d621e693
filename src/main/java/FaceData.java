/**
 * Holds the vertex indices of one face; vertexSizeInFace defaults to 3, and only the first three
 * indices have accessors while vertexIndex4 is a plain package field.
 */
class FaceData {
	// 面の頂点のデータ数
	int vertexSizeInFace = 3;
	// ver1,2,3,4のそれぞれの頂点
	int vertexIndex1, vertexIndex2, vertexIndex3, vertexIndex4;
	
	public void setVertexIndex1(int value) {
		this.vertexIndex1 = value;
	}
	public int getVertexIndex1() {
		return vertexIndex1;
	}
	public void setVertexIndex2(int value) {
		this.vertexIndex2 = value;
	}
	public int getVertexIndex2() {
		return vertexIndex2;
	}
	public void setVertexIndex3(int value) {
		this.vertexIndex3 = value;
	}
	public int getVertexIndex3() {
		return vertexIndex3;
	}
}
