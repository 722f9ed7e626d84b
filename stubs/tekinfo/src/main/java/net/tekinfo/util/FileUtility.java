package net.tekinfo.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.tekinfo.system.Host;

/**
 * Stand-in for the TekInfo platform class FileUtility:
 * copying files, telling text files apart and re-encoding them in UTF-8.
 */
public class FileUtility {

    /** Charset taken for text that is not UTF-8 (the usual legacy Chinese encoding). */
    private static final String LEGACY_CHARSET = "GB18030";

    private static final Set<String> TEXT_TYPES = new HashSet<String>(Arrays.asList(
            "txt", "text", "htm", "html", "xhtml", "xml", "css", "js", "json", "csv", "tsv", "ini", "conf",
            "cfg", "properties", "log", "md", "sql", "java", "jsp", "c", "h", "cpp", "py", "sh", "bat",
            "php", "asp", "aspx", "yml", "yaml", "svg", "rtf", "srt", "vcf"));

    /**
     * Copies a file (a directory with its content), creating the parent directories of the target
     * and replacing an existing target file.
     * @param source
     * @param target
     * @return true when copied
     */
    public static boolean CopyFile(File source, File target) {
        if (source == null || target == null || !source.exists()) return false;
        try {
            if (source.isDirectory()) {
                if (!target.isDirectory() && !target.mkdirs()) return false;
                File[] children = source.listFiles();
                if (children == null) return false;
                for (File child : children) {
                    if (!CopyFile(child, new File(target, child.getName()))) return false;
                }
                return true;
            }
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
            return true;
        } catch (IOException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Whether the file name has the extension of a text file (txt, html, xml, csv...).
     * @param fileName
     * @return
     */
    public static boolean isTextFile(String fileName) {
        if (fileName == null) return false;
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index == fileName.length() - 1) return false;
        return TEXT_TYPES.contains(fileName.substring(index + 1).toLowerCase());
    }

    /**
     * Guesses the charset of a text file: from its byte order mark, else "UTF-8" when the bytes
     * are valid UTF-8 (plain ASCII included), else GB18030.
     * @param file
     * @return the charset name, null when the file cannot be read
     */
    public static String GetFileCharsetName(File file) {
        byte[] bytes = ReadBytes(file);
        if (bytes == null) return null;
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF)
            return "UTF-8";
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) return "UTF-16BE";
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) return "UTF-16LE";
        try {
            Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return LEGACY_CHARSET;
        }
    }

    /**
     * Rewrites a text file in UTF-8 (without byte order mark), from the charset
     * {@link #GetFileCharsetName(File)} finds.
     * @param host where errors are reported, may be null
     * @param file
     * @return true when the file is (now) UTF-8
     */
    public static boolean ConvertToUTF8(Host host, File file) {
        byte[] bytes = ReadBytes(file);
        if (bytes == null) {
            Report(host, "ConvertToUTF8: cannot read file[" + (file == null ? null : file.getAbsolutePath()) + "]");
            return false;
        }
        String charset = GetFileCharsetName(file);
        int skip = 0;
        if ("UTF-8".equals(charset)) {
            if (bytes.length < 3 || (bytes[0] & 0xFF) != 0xEF || (bytes[1] & 0xFF) != 0xBB
                    || (bytes[2] & 0xFF) != 0xBF) return true;
            skip = 3;
        } else if (charset.startsWith("UTF-16")) {
            skip = 2;
        }
        try {
            String text = new String(bytes, skip, bytes.length - skip, charset);
            Files.write(file.toPath(), text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            Report(host, "ConvertToUTF8: cannot convert file[" + file.getAbsolutePath() + "] from " + charset
                    + " - " + e.getMessage());
            return false;
        }
    }

    private static byte[] ReadBytes(File file) {
        if (file == null || !file.isFile()) return null;
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static void Report(Host host, String message) {
        if (host != null) host.backgroundMessage(4, message, 1);
    }

    /**
     * A QR code image (PNG) of the text in the host's private folder.
     * @param host
     * @param text
     * @param width
     * @param height
     * @return the file, null on failure
     */
    public static File BuildQrcodeFile(net.tekinfo.system.Host host, String text, int width, int height) {
        if (host == null || text == null || text.isEmpty()) return null;
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
                    com.google.zxing.BarcodeFormat.QR_CODE, width > 0 ? width : 300, height > 0 ? height : 300);
            File file = new File(host.getPrivateHostDir(), "qrcode" + System.currentTimeMillis() + ".png");
            com.google.zxing.client.j2se.MatrixToImageWriter.writeToPath(matrix, "PNG", file.toPath());
            return file;
        } catch (Exception e) {
            host.backgroundMessage(4, "BuildQrcodeFile: " + e, 1);
            return null;
        }
    }
}
