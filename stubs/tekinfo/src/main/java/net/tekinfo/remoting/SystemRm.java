package net.tekinfo.remoting;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class SystemRm: calls of the platform itself.
 */
public class SystemRm {

    /**
     * Keep an uploaded file (parameter file-name) in the host's upload folder, to be taken
     * by the next add; clear-temp=1 empties the folder first. The value is the file's name.
     */
    public Result uploadTempFile(String tokenCode, String clientIp, StringHash params, InputStream is) {
        Result result = new Result();
        String name = params == null ? null : params.get("file-name");
        if (tokenCode == null || tokenCode.isEmpty() || is == null || name == null || name.isEmpty()) {
            result.setCode(419);
            result.appendln("419 - Parameters error!");
            return result;
        }
        Host host = HostManager.getInstance().getHost(tokenCode, DataUtility.IpToLong(clientIp), result);
        File dir = host.getPrivateUploadTempDir();
        if (DataUtility.StringToBoolean(params.get("clear-temp"))) {
            File[] old = dir.listFiles();
            if (old != null) for (File file : old) file.delete();
        }
        try {
            File file = new File(dir, new File(name).getName());
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            result.setCode(0);
            result.setValue(file.getName());
            result.appendln(host.getLocaleString("message.file.upload.success"));
        } catch (Exception e) {
            result.setCode(417);
            result.appendln(host.getLocaleString("message.file.upload.failure") + ": " + e.getMessage());
        }
        return result;
    }
}
