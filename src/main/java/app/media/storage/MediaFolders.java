/*
 * Holds the app's media folder name and the path of a hidden temporary edit-image folder inside
 * it.
 */
package app.media.storage;

import java.io.File;

public class MediaFolders {
    public static String folderName = "Images_to_Video";

    /**
     * Built once when the class loads, so a later change to folderName does not reach this path.
     */
    public static final String tempEditImageDir = folderName + File.separator + ".tempEditImage";
}
