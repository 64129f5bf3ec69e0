/*
 * Provides file helpers for the app's activity through one shared instance: it finds and caches a
 * private files folder and an external working folder, copies asset or disk files, reads a text
 * file into one string, hashes a file to an MD5 hex string, and unpacks a zip on a worker thread.
 * Unzip progress goes from the worker through sendMsg into the Handler, which calls the callback
 * stored by unZipFiles with a stage code, the bytes written so far and m_MaxSize. m_callBack and
 * m_MaxSize are shared by every unzip, so a second unZipFiles started before the first ends
 * replaces both for the two runs. The Handler is built while the class initializes, so callbacks
 * run on the looper of whichever thread first loads FileUtils.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils
{
    /**
     * Created eagerly during class initialization; getInstance hands out this same object on every
     * call.
     */
    private final static FileUtils ms_Singleton = new FileUtils();
    public final static String m_strRes = "Resources.json";
    public final static String m_strSoName = "libcocos2dlua.so";
    public final static String m_strSoVer = "So_Ver.json";
    public final static String m_strSoMd5 = "DICE_SO_MD5";
    public final static String m_strSoZip = "libcocos2dlua.zip";
    public final static String ms_strInterFolder = "/com.lxcy.djcck/";



    /**
     * Stage codes carried in Message.what and passed on as the first argument of onProccess.
     */
    public static final int UNZIP_BEGIN = 1;
    public static final int UNZIP_PROCESS = 2;
    public static final int UNZIP_END = 3;
    public static final int UNZIP_ERROR = 4;

    /**
     * Cached getFilesDir path ending in "/"; getSaveDir and getRestorDir share it, so the first
     * successful call fixes the value both return.
     */
    private  String m_RestorDir = null;
    private  String m_strInterDir = null;
    private FileCopyCallBack m_callBack = null;

    public final static String m_strResVer = "Res_Ver.txt";

    /**
     * The zip's byte count at the start of unZip; sendMsg caps progress at it, and it is handed to
     * the callback as maxSize.
     */
    private int m_MaxSize = 0;


    public interface FileCopyCallBack
    {

        /**
         * process is one of the UNZIP_ codes, size the extracted bytes so far capped at maxSize,
         * and maxSize the zip's byte count.
         */
        public void onProccess(int process, int size, int maxSize);
    }

    public static FileUtils getInstance()
    {
        return ms_Singleton;
    }

    private FileUtils()
    {
    }

    /**
     * Returns null only when the lookup throws Resources.NotFoundException; it leaves the cache
     * unset, so a later call tries again.
     */
    public String  getSaveDir(Activity arg_activity){

        if(null != m_RestorDir)
            return  m_RestorDir;

        try
        {
            m_RestorDir = arg_activity.getFilesDir().getAbsolutePath() + "/";

            return  m_RestorDir;
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public  String getRestorDir(Activity arg_activity)
    {
        if(null != m_RestorDir)
            return  m_RestorDir;

        try
        {
            m_RestorDir = arg_activity.getFilesDir().getAbsolutePath() + "/";

            return  m_RestorDir;
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public String getHeadDir(){
        // Unlike getSDPath, this neither caches the path nor checks whether external storage is
        // mounted.
        return Environment.getExternalStorageDirectory()+"/xjs/eachgame/head/";
    }

    /**
     * Returns null when external storage is not mounted, which getInterDir uses to fall back to
     * the internal files folder.
     */
    public static String getSDPath(){
        String sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory().toString();
        }
        return sdDir;
    }

    public  String getInterDir(Activity arg_activity)
    {
        if(null != m_strInterDir)
            return  m_strInterDir;

        m_strInterDir = getSDPath();

        if(null == m_strInterDir){
            try
            {
                m_strInterDir = arg_activity.getFilesDir().getAbsolutePath();
            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
        }

        // The folder name is appended only on the first computation, because later calls return
        // the cached value above.
        m_strInterDir += ms_strInterFolder;

        //获取目标文件夹
        File localFile = new File(m_strInterDir);
        //如果目标文件夹不存在
        if (!localFile.exists())
        {
            //创建文件夹
            localFile.mkdir();
        }
        // The returned path ends with "/", so callers can append a file name directly.
        return  m_strInterDir;
    }

    /**
     * Returns true only when the whole asset has been copied; any exception, such as a missing
     * asset, gives false. An existing destination is overwritten.
     */
    public boolean copyAssetsFile(AssetManager assetManager, String sourceName, String destName)
    {
        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = assetManager.open(sourceName);
            if (in == null)
                return false;

            out = new FileOutputStream(destName );
            byte[] buffer =new byte[1024];
            int length = 0;
            int total = 0;
            while((length =  in.read(buffer)) != -1)
            {
                total += length;
                // Prints the running byte total once per 1024-byte chunk.
                System.out.println(total);
                out.write(buffer , 0 , length);
            }
            in.close();
            out.close();

            return true;
        }
        catch (Exception e)
        {
            System.out.println("");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns quietly when the source is missing; errors are printed, not reported, and an
     * existing newPath is overwritten.
     */
    public void copyFile( String oldPath ,  String newPath)
    {
        try
        {
            File oldFile = new File(oldPath);
            if (!oldFile.exists())
            {
                return;
            }

            InputStream in  = new FileInputStream(oldPath);
            FileOutputStream out = new FileOutputStream(newPath);
            byte[] buffer =new byte[1024];
            int length = 0;
            int total = 0;
            while((length =  in.read(buffer)) != -1)
            {
                total += length;
                System.out.println(total);
                out.write(buffer , 0 , length);
            }

            in.close();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

    }

   /**
    * Line breaks are dropped, not kept, so "{\n\"a\":1\n}" comes back as "{\"a\":1}"; an
    * unreadable or missing file gives null.
    */
   public String  getJson(String path)
   {
       StringBuilder stringBuilder = new StringBuilder();

       try {
           BufferedReader bf = new BufferedReader(new InputStreamReader(
                   new FileInputStream(new File(path))));

           String line = null;

           while ((line = bf.readLine()) != null) {
               stringBuilder.append(line);

           }

           bf.close();

       } catch (IOException e) {

           return null;
       }

       return  stringBuilder.toString();
   }

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(m_callBack != null)
            {
                // Progress is bytes written against the zip file's compressed size.
                m_callBack.onProccess(msg.what, msg.getData().getInt("count"),m_MaxSize);
            }
        }

    };



    /**
     * Extracted bytes can exceed the zip's byte count, so progress is capped: with m_MaxSize 1000
     * and progress 1500, the message carries 1000.
     */
    private void sendMsg(int what, int progress){

        if(progress > m_MaxSize)
            progress = m_MaxSize;
        Message msg = new Message();
        msg.what = what;
        Bundle data = new Bundle();

        data.putInt("count", progress);
        msg.setData(data);
        handler.sendMessage(msg);
    }
    private void unZip(String zipFileString, String outPathString) {
        // Entry names are appended straight to this path, so it needs a trailing separator.
        if (!outPathString.endsWith("/")) {
            outPathString += "/";
        }
        try {
            final int BUFFER = 4096;

            FileInputStream fis = new FileInputStream(zipFileString);
            // For a local file, available() is taken as its full length and becomes the progress
            // maximum.
            m_MaxSize = fis.available();
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;

            int count;
            int progress = 0;
            sendMsg(UNZIP_BEGIN,0);
            byte data[] = new byte[BUFFER];
            // The separator is appended so that a sibling such as "out2" does not pass the prefix
            // check for "out".
            String outCanonicalPath = new File(outPathString).getCanonicalPath() + File.separator;
            while ((entry = zis.getNextEntry()) != null) {

                File entryFile = new File(outPathString
                        + entry.getName());
                // skip entries that would end up outside the target folder
                if (!entryFile.getCanonicalPath().startsWith(outCanonicalPath)) {
                    zis.closeEntry();
                    continue;
                }
                if (!entry.isDirectory()) {
                    File dir = entryFile.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    while ((count = zis.read(data)) > 0) {
                        fos.write(data, 0, count);
                        progress = progress + count;
                    }
                    // One message per file, sent after the whole entry is written, so progress
                    // moves in steps of one file.
                    sendMsg(UNZIP_PROCESS, progress);
                    fos.close();
                } else {
                    // Directory entries only create folders; files rebuild their missing parents
                    // above.
                    entryFile.mkdirs();
                }

                zis.closeEntry();
            }
            zis.close();
            sendMsg(UNZIP_END, progress);
            return;

        } catch (IOException e) {
            e.printStackTrace();
            // Stops at the first IOException; files already written stay on disk, and the callback
            // receives progress 0.
            sendMsg(UNZIP_ERROR,0);
        }
    }

    /**
     * Returns at once. The callback is stored before the thread starts, so the worker's first
     * message already finds it.
     */
    public void unZipFiles(final String unZipfileName, final String mDestPath, FileCopyCallBack callBack)
    {
        m_callBack = callBack;

        new Thread(new Runnable()
        {
            public void run()
            {
                unZip(unZipfileName, mDestPath);
            }
        }).start();
    }


    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Reads the file in 2048-byte chunks and returns 32 uppercase hex characters; any exception,
     * such as a missing file, gives null, and the stream is closed in every case.
     */
    public String getMD5(File file)
    {
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[2048];
        int len;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1)
            {
                digest.update(buffer, 0, len);

            }

            return byteToHexString(digest.digest());

        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }finally {
            try
            {
                if (in != null)
                    in.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads exactly 16 bytes, the MD5 length, giving two characters per byte, high nibble first.
     * The mask keeps one nibble after the sign-extending shift: byte 0xA3 (-93) gives 'A' then
     * '3'.
     */
    private String byteToHexString(byte[] bytes) {
        char str[] = new char[16 * 2];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte byte0 = bytes[i];
            str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
            str[k++] = HEX_DIGITS[byte0 & 0xf];
        }
        return new String(str);
    }
}
