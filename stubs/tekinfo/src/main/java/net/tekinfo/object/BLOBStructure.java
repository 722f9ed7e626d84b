package net.tekinfo.object;

/**
 * Stand-in for the TekInfo platform class BLOBStructure: where an object keeps its
 * content: the blob column (in the blob table), and the mime type and length columns
 * of the main table (objects.xml blob="", blob-table="", blob-mime="", blob-length="").
 */
public class BLOBStructure {

    private String blobField;
    private String mimeField;
    private String lengthField;

    public BLOBStructure(String blobField, String mimeField, String lengthField) {
        this.blobField = blobField;
        this.mimeField = mimeField;
        this.lengthField = lengthField;
    }

    public String getBlobField() {
        return blobField;
    }

    public String getMimeField() {
        return mimeField;
    }

    public String getLengthField() {
        return lengthField;
    }
}
