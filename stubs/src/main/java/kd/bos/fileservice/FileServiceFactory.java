// Stand-in for the host platform's file service factory: one image file service.
package kd.bos.fileservice;

public class FileServiceFactory {
    private static final FileService IMAGE = new FileService();

    public static FileService getImageFileService() {
        return IMAGE;
    }
}
