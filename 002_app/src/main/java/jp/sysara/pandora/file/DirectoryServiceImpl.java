/*
 * Serves directory requests for JotaDirectoryAdapterService against the local file system. list
 * builds one display string per directory entry. copy streams one file into another and returns
 * whether it finished. lastModified reads a file's time stamp. ping always answers true.
 */
package jp.sysara.pandora.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class DirectoryServiceImpl extends JotaDirectoryAdapterService.DirectoryAdapter
{
    public DirectoryServiceImpl(JotaDirectoryAdapterService service) {
        super(service);
    }

    @Override
    public boolean ping() {
        return true;
    }

    @Override
    public boolean exists2(String key) {
        File f = new File(key);
        if (f.exists()) {
            return f.delete();
        }
        return false;
    }

    @Override
    public String[] list(String path) {
        // Date and time formats follow the device settings read through JotaTextEditor.sContext,
        // which must be set before list is called.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(JotaTextEditor.sContext);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(JotaTextEditor.sContext);

        ArrayList<String> ret = new ArrayList<String>();
        File dir = new File(path);
        // listFiles returns null when path is not a readable directory, and the result is then an
        // empty array.
        File[] files = dir.listFiles();
        if ( files != null ) {
            for( File f : files ) {
                String name = f.getName();
                String dispname;
                if( f.isDirectory() ){
                    // Directories get a trailing separator and no detail fields, so callers can
                    // tell them apart by that suffix.
                    dispname = name + File.separator;
                }
                else {
                    long size = f.length();
                    long dt = f.lastModified();
                    Date date = new Date(dt);

                    // name|size date time|size in bytes|modified millis, the fields RecentFileEntry reads
                    dispname = name +"|" + FileSizes.formatSize( new FileSizes(), size ) +" "+ dateFormat.format(date) +" "+ timeFormat.format(date)
                            +"|" + size
                            +"|" + date.getTime();
                }
                ret.add(dispname);
            }
        }
        return ret.toArray(new String[0]);
    }

    public boolean copy(String from, String to) {
        File src = new File( from );
        File dst = new File( to );

        if( src.exists() == false ){
            return true;
        }

        // Try-with-resources closes both streams even when a read or write fails. Opening the
        // output truncates an existing destination.
        try (FileInputStream in = new FileInputStream( src );
             FileOutputStream out = new FileOutputStream ( dst )) {

            // Copies in 8 KB chunks, writing only the len bytes each read returned.
            byte[] buf = new byte[8192];
            int len;
            while( ( len = in.read(buf)) != -1 ){
                out.write(buf,0,len );
            }

            return true;
        } catch (Exception e) {
        }

        // Any exception, such as a missing destination folder, gives false, and a partly written
        // destination may remain.
        return false;
    }

    @Override
    public long lastModified(String pathName) {
        File f = new File(pathName);
        // File.lastModified returns 0 when the file does not exist or cannot be read.
        return f.lastModified();
    }
}
