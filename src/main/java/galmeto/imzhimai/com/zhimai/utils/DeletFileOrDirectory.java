package galmeto.imzhimai.com.zhimai.utils;

import java.io.File;

public class DeletFileOrDirectory {

    /**
     * Deletes a file, or a directory with everything in it. A missing path does nothing.
     */
    public static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
