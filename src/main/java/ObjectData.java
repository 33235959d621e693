/*
 * Holds one 3D object: its name and type, lists of VertexData and FaceData built up through the
 * add methods, a position, a scale per axis, a rotation about Y, and a minimum and maximum per
 * axis. Every value is set and read through plain accessors; nothing here derives the bounds, the
 * counts or any transform, so callers must keep those values in step with the lists themselves.
 */
import java.util.ArrayList;
import java.util.List;

/**
 * オブジェクトを表すクラス
 * 
 */
class ObjectData {
    // 名前
    private String name;
    // タイプ
    private String type;

    // 頂点データリスト
    private List<VertexData> vertexDataList = null;
    // 面データリスト
    private List<FaceData> faceDataList = null;

    // 頂点のサイズ
    private int vertexSize;
    // 面のサイズ
    private int faceSize;
    // 座標X
    private float posX;
    // 座標Y
    private float posY;
    // 座標Z
    private float posZ;
    // スケールX
    private float scaleX;
    // スケールY
    private float scaleY;
    // スケールZ
    private float scaleZ;
    // 回転Y
    private float rotY;

    // VertexXの最小値
    private float minX;
    // VertexXの最大値
    private float maxX;
    // VertexYの最小値
    private float minY;
    // VertexYの最大値
    private float maxY;
    // VertexZの最小値
    private float minZ;
    // VertexZの最大値
    private float maxZ;

    /**
     * Both lists start empty here and no method replaces them, so the add methods never meet a
     * null list.
     */
    public ObjectData() {
        vertexDataList = new ArrayList<VertexData>();
        faceDataList = new ArrayList<FaceData>();
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getName() {
        return name;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getType() {
        return type;
    }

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

    public float getPosZ() {
        return posZ;
    }

    public void setScaleX(float value) {
        this.scaleX = value;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleY(float value) {
        this.scaleY = value;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleZ(float value) {
        this.scaleZ = value;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void setRotY(float value) {
        this.rotY = value;
    }

    public float getRotY() {
        return rotY;
    }

    /**
     * Stores the count as given; adding FaceData does not change it, and it is not checked against
     * the list.
     */
    public void setFaceSize(int value) {
        this.faceSize = value;
    }

    public int getFaceSize() {
        return this.faceSize;
    }

    public void addVertexData(VertexData vertexData) {
        this.vertexDataList.add(vertexData);
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<VertexData> getVertexDataList() {
        return this.vertexDataList;
    }

    public void addFaceData(FaceData faceData) {
        this.faceDataList.add(faceData);
    }

    /**
     * Like getVertexDataList, hands out the stored list itself.
     */
    public List<FaceData> getFaceDataList() {
        return this.faceDataList;
    }

    /**
     * The minimum and maximum values are only stored; they read as 0 until set, and no method here
     * computes them from the vertex list.
     */
    public void setMinX(float value) {
        this.minX = value;
    }

    public float getMinX() {
        return minX;
    }

    public void setMaxX(float value) {
        this.maxX = value;
    }

    public float getMaxX() {
        return maxX;
    }

    public void setMinY(float value) {
        this.minY = value;
    }

    public float getMinY() {
        return minY;
    }

    public void setMaxY(float value) {
        this.maxY = value;
    }

    public float getMaxY() {
        return maxY;
    }

    public void setMinZ(float value) {
        this.minZ = value;
    }

    public float getMinZ() {
        return minZ;
    }

    public void setMaxZ(float value) {
        this.maxZ = value;
    }

    public float getMaxZ() {
        return maxZ;
    }
}
