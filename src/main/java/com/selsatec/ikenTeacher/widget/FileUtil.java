package com.selsatec.ikenTeacher.widget;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resolves a Uri to a local file path, either by copying content into the app files dir or by
 * looking up a media or storage path. Returns "" when nothing resolves, and null when a copy
 * fails.
 */
public class FileUtil {
    private static volatile FileUtil fileUtil = null;
    private Context context;

    private FileUtil(Context context) {
        this.context = context;
    }

    /**
     * Singleton: only the context passed on the first call is kept, and later contexts are
     * ignored. The volatile field plus the second null check inside the lock ensure only one
     * instance is built.
     */
    public static FileUtil getInstance(Context context) {
        if (fileUtil == null) {
            synchronized (FileUtil.class) {
                if (fileUtil == null)
                    fileUtil = new FileUtil(context);
            }
        }
        return fileUtil;
    }

    /**
     * uri 转成本地图片地址
     *
     * @return 本地图片路径地址
     */
    public String getPath(final Uri uri) {
        final String result = "";
        if (this.context != null && uri != null) {
            // This check runs first, so every content-scheme Uri is resolved by copying it rather
            // than by the document lookups below.
            if (isContentUri(uri)) {
                return createANDgetPATH(uri);
            } else if (isFileUri(uri)) {
                return uri.getPath();
            } else if (isDocumentUri(context, uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String uriAuthority = uri.getAuthority();
                if (isMediaDoc(uriAuthority)) {
                    // A docId such as "image:42" splits into type "image" and id "42". Any other
                    // shape returns "".
                    final String[] split = docId.split(":");
                    if (split.length == 2) {
                        final String typeName = split[0];
                        final String imageId = split[1];
                        // An unknown type keeps the images table as the lookup target.
                        Uri mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        if ("image".equals(typeName)) {
                            mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(typeName)) {
                            mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(typeName)) {
                            mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        final String selection = "_id = " + imageId;
                        return getImageRealPath(this.context.getContentResolver(),
                                mediaContentUri, selection);
                    }
                } else if (isDownloadDoc(uriAuthority)) {
                    // The docId must be numeric here, or Long.valueOf throws
                    // NumberFormatException.
                    Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getImageRealPath(this.context.getContentResolver(), downloadUri, null);
                } else if (isExternalStoreDoc(uriAuthority)) {
                    final String[] split = docId.split(":");
                    if (split.length == 2) {
                        final String typeName = split[0];
                        final String imageId = split[1];
                        // For "primary:DCIM/a.jpg" this gives the external storage dir plus
                        // "/DCIM/a.jpg". Other volumes fall through to "".
                        if ("primary".equalsIgnoreCase(typeName)) {
                            return Environment.getExternalStorageDirectory()
                                    + "/" + imageId;
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * Checks whether a given URI is a document Uri.
     *
     * @param context The application context.
     * @param uri     The Uri to check.
     * @return Whether the Uri is a document Uri.
     */
    private boolean isDocumentUri(Context context, Uri uri) {
        if (context == null || uri == null)
            return false;
        return DocumentsContract.isDocumentUri(context, uri);
    }

    /**
     * Checks whether a given URI is of type {@link ContentResolver#SCHEME_CONTENT}.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri has content Uri.
     */
    private boolean isContentUri(Uri uri) {
        if (uri == null)
            return false;
        return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Checks whether a given URI is of type {@link ContentResolver#SCHEME_FILE}.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri has file Uri.
     */
    private boolean isFileUri(Uri uri) {
        if (uri == null)
            return false;
        return ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Local storage.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority.
     */
    private boolean isExternalStoreDoc(String uri) {
        return "com.android.externalstorage.documents".equals(uri);
    }

    /**
     * download store.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority.
     */
    private boolean isDownloadDoc(String uri) {
        return "com.android.providers.downloads.documents".equals(uri);
    }

    /**
     * media store.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority.
     */
    private boolean isMediaDoc(String uri) {
        return "com.android.providers.media.documents".equals(uri);
    }

    public boolean isGooglePhotoDoc(String uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri);
    }

    /**
     * The file in the current app does not store path conversion to absolute path.
     *
     * @param uri the Uri whose target URI is determined
     * @return The absolute path of this context.
     */
    private String createANDgetPATH(Uri uri) {
        // path
        String sourcePath = uri.getPath();
        // name, reduced to its last segment so the copy stays inside the files dir
        String destinationFileName = new File(getFileName(uri)).getName();
        // A file of the same name in the files dir is overwritten.
        File destinationFile = new File(this.context.getFilesDir(), destinationFileName);
        try {
            InputStream in = this.context.getContentResolver().openInputStream(uri);
            int bufferSize = 1024 * 1024;
            int bytesAvailable = in.available();
            // The buffer is sized to the reported length, capped at 1 MiB. For example,
            // available() = 300 gives a 300-byte buffer that the loop reuses until read returns
            // -1.
            int chunkSize = Math.min(bytesAvailable, bufferSize);
            // available() may report 0 for streams of unknown length
            if (chunkSize <= 0) {
                chunkSize = bufferSize;
            }
            byte[] buffers = new byte[chunkSize];
            FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
            int len;
            while ((len = in.read(buffers)) != -1) {
                fileOutputStream.write(buffers, 0, len);
            }
            in.close();
            fileOutputStream.close();
            // info
            String destinationPath = destinationFile.getPath();
            long destinationSize = destinationFile.length();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Reached only when the copy finished; a copy that threw gives null.
        return destinationFile.getAbsolutePath();
    }

    private String getFileName(Uri uri) {
        String fileName = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
            try {
                // Only the first row's display name is used. If there is no row, the name comes
                // from the Uri path.
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (fileName == null) {
            fileName = uri.getPath();
            // "/a/b/c.jpg" becomes "c.jpg". A path with no '/' is kept whole.
            int cut = fileName.lastIndexOf('/');
            if (cut != -1) {
                fileName = fileName.substring(cut + 1);
            }
        }
        return fileName;
    }

    /**
     * 通过uri和selection来获取真实的图片路径
     */
    private String getImageRealPath(ContentResolver resolver, Uri uri, String selection) {
        String mediaFilePath = "";
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        // Only the first matching row is read. With no row the result stays "".
        if (cursor != null && cursor.moveToFirst()) {
            // 取出真实路径
            mediaFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaFilePath;
    }
}
