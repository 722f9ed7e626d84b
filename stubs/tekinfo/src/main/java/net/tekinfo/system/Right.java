package net.tekinfo.system;

/**
 * Stand-in for the TekInfo platform class Right: the bits of a rights mask.
 * 0x01 list, 0x02 read, 0x04 create, 0x08 write, 0x10 delete,
 * 0x40 write blob, 0x80 admin.
 */
public class Right {

    public static final int RIGHT_NONE = 0;
    public static final int RIGHT_LIST = 0x01;
    public static final int RIGHT_READ = 0x02;
    public static final int RIGHT_CREATE = 0x04;
    public static final int RIGHT_WRITE = 0x08;
    public static final int RIGHT_DELETE = 0x10;
    public static final int RIGHT_WRITEBLOB = 0x40;
    public static final int RIGHT_ADMIN = 0x80;

    /**
     * The right a command of that type needs: list, read, add, edit, remove.
     * @param type
     * @return
     */
    public static int GetCommandRight(String type) {
        if ("list".equals(type)) return RIGHT_LIST;
        if ("read".equals(type)) return RIGHT_READ;
        if ("add".equals(type)) return RIGHT_CREATE;
        if ("edit".equals(type)) return RIGHT_WRITE;
        if ("remove".equals(type)) return RIGHT_DELETE;
        return RIGHT_NONE;
    }

    public static boolean IsCanList(int right) {
        return (right & (RIGHT_LIST | RIGHT_READ)) != 0;
    }

    public static boolean IsCanRead(int right) {
        return (right & RIGHT_READ) != 0;
    }

    public static boolean IsCanCreate(int right) {
        return (right & RIGHT_CREATE) != 0;
    }

    public static boolean IsCanWrite(int right) {
        return (right & RIGHT_WRITE) != 0;
    }

    public static boolean IsCanDelete(int right) {
        return (right & RIGHT_DELETE) != 0;
    }

    public static boolean IsCanWriteBlob(int right) {
        return (right & RIGHT_WRITEBLOB) != 0;
    }

    public static boolean IsCanAdmin(int right) {
        return (right & RIGHT_ADMIN) != 0;
    }
}
