/*
 * File helpers built on java.io: reading whole files or streams into memory, writing or appending,
 * copying, moving, recursive deletion, gzip compression into memory, and timestamped logging.
 * Logging runs log → writeToLogFile → getDirNameLogs, which creates a per-day directory under
 * rootDir, and each message is appended to a per-hour file there. writeToLogFile, the text
 * writeToFile and gzip print their failures instead of throwing, while methods declaring
 * IOException pass errors on.
 */
package com.quavotro.lib.utils.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class UtilFile {

    /**
     * Only paths starting with "/" are opened; anything else returns null, while a missing file
     * makes the constructor throw.
     */
    public static FileInputStream openFileInputStream(String path) throws Exception {

        if (!path.startsWith("/"))
            return null;

        return new FileInputStream(path);
    }//openFileInputStream

    public static void deleteFileRecursive(File fileOrDirectory, ArrayList<String> listFileNameOfKept) {

        // Kept names are matched by simple name at any depth, and a kept directory keeps all it
        // holds. A kept child leaves its parent non-empty, so the parent's delete fails quietly.
        if (!listFileNameOfKept.isEmpty() && listFileNameOfKept.contains(fileOrDirectory.getName()))
            return;

        // Children go first because File.delete removes only empty directories.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteFileRecursive(child, listFileNameOfKept);

        fileOrDirectory.delete();
    }

    /**
     * An absent file counts as success; otherwise the result is that of File.delete.
     */
    public static boolean deleteFile(String path) {

        File file = new File(path);

        if (file.exists())
            return file.delete();

        return true;
    }//deleteFile
    
    /**
     * Always writes to the log file, with no sub-directory or suffix.
     */
    public static void log(String rootDir, String msg) {
        log(rootDir, "", "", msg, true);//log
    }//log
    
    public static void log(String rootDir, String msg, boolean isToFileOnly) {
        log(rootDir, "", "", msg, isToFileOnly);//log
    }//log

    /**
     * The flag picks one target only: true appends to the log file, false prints to standard
     * output and writes no file.
     */
    public static void log(String rootDir, String subDir, String fileSuffix, String msg, boolean isToFileOnly) {
        
        msg = UtilString.formatDateTime(System.currentTimeMillis(), true, false, true, false) + " : " + msg;
        
        if(isToFileOnly)
            writeToLogFile(rootDir, subDir, fileSuffix, msg, "txt");
        else
            System.out.println(msg);
        
    }//log

    /**
     * Builds rootDir + "logs/" + optional subDir/ + the yyyyMMdd day stamp, creating directories
     * as needed; rootDir is appended as-is and needs a trailing separator, e.g. "/data/app/" with
     * subDir "net" gives "/data/app/logs/net/<yyyyMMdd>/".
     */
    public static String getDirNameLogs(String rootDir, String subDir) {

        StringBuffer buffer = new StringBuffer();
        if (!UtilString.isEmpty(rootDir))
            buffer.append(rootDir);
        buffer.append("logs").append(File.separator);
        if (!UtilString.isEmpty(subDir))
            buffer.append(subDir).append(File.separator);
        buffer.append(getFileNameDate("", false));

        File directory = new File(buffer.toString());
        // When mkdirs fails the buffer is cleared and the empty string returned, so the caller's
        // log file name becomes relative to the working directory.
        if (!directory.exists()) {
            if (directory.mkdirs())
                buffer.append("/");

            else
                buffer.setLength(0);//clear
        } else
            buffer.append("/");

        return buffer.toString();
    }//getDirNameLogs

    public static String getFileNameDate(String fileNamePrefix, boolean isIncludeTime) {
        return getFileNameDate(Calendar.getInstance().getTimeInMillis(), fileNamePrefix, isIncludeTime);
    }//getFileNameDate

    public static String getFileNameDate(long time, String fileNamePrefix, boolean isIncludeTime) {
        // Formats in the default locale; with time the name is prefix + yyyyMMdd_HHmmss, without
        // it prefix + yyyyMMdd.
        final String pattern = "yyyyMMdd" + (isIncludeTime ? "_HHmmss" : "");
        return fileNamePrefix + new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }//getFileNameDate

    public static void writeToLogFile(String rootDir, String subDir, String fileSuffix, String msg, String fileExt) {

        BufferedWriter bufferedWriter = null;
        try {
            // One file per hour: directory plus yyyyMMdd_HH, then "_suffix" if given and the
            // extension, e.g. <yyyyMMdd>_14_net.txt.
            String fileName = getDirNameLogs(rootDir, subDir)
                    + new SimpleDateFormat("yyyyMMdd_HH", Locale.getDefault()).format(Calendar.getInstance().getTime());

            if (!UtilString.isEmpty(fileSuffix))
                fileName += "_" + fileSuffix;

            fileName += "." + fileExt;

            File file = new File(fileName);

            // Append mode keeps earlier lines; each message starts with a newline, so the file
            // begins with an empty line.
            bufferedWriter = new BufferedWriter(new FileWriter(file, true));//create if not exists
            bufferedWriter.write("\n" + msg);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null)
                    bufferedWriter.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

    }//writeToLogFile

    /**
     * Loads the whole file into memory; readFromInputStream closes the stream.
     */
    public static byte[] readFromFile(String fileName) throws IOException {
        File file = new File(fileName);
        return readFromInputStream(new FileInputStream(file));
    }//readFromFile

    /**
     * Returns the lines without terminators, empty for an empty file, decoded in the platform
     * default charset; the reader is closed even when reading throws.
     */
    public static ArrayList<String> readTextFromFile(String filePath) throws IOException {
        
        ArrayList<String> list = new ArrayList<>();
        
        try(BufferedReader reader = new BufferedReader(new FileReader(filePath))) {

            String line;

            // read each line until end of file is reached
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }

        }
        
        return list;
    }
    
    public static byte[] readFromInputStream(InputStream in) throws IOException {
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        BufferedReader bufferedReader = null;
        try {
            // The reader only serves to close the stream; bytes are copied from the raw stream, so
            // no charset decoding happens. A read error is passed on to the caller.
            bufferedReader = new BufferedReader(new InputStreamReader(in));
            copyData(in, out);
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return out.toByteArray();
    }//readFromInputStream

    /**
     * Holds the whole source in memory, then creates or overwrites the target.
     */
    public static void copyFile(String sourceFilePath, String targetFilePath) throws IOException {
        byte[] data = UtilFile.readFromFile(sourceFilePath);
        UtilFile.writeToFile(targetFilePath, data);
    }//copyFile

    /**
     * The source is deleted only after the copy returns, so if copying throws the source stays.
     */
    public static void moveFile(String sourceFilePath, String targetFilePath) throws IOException {
        copyFile(sourceFilePath, targetFilePath);
        deleteFile(sourceFilePath);
    }//moveFile

    /**
     * Copies in 16 KB chunks until read returns -1; neither stream is closed here, which is left
     * to the caller.
     */
    public static void copyData(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        while (true) {
            int bytesRead = in.read(buffer);
            if (bytesRead == -1) {
                break;
            }
            out.write(buffer, 0, bytesRead);
        }
    }

    public static void writeToFile(String fileName, byte[] data) throws IOException {
        writeToFile(new File(fileName), data);
    }//writeToFile

    /**
     * Truncates any existing file; try-with-resources closes the output even when copying throws.
     */
    public static void writeToFile(File file, byte[] data) throws IOException {

        InputStream inputStream = new ByteArrayInputStream(data);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            copyData(inputStream, fileOutputStream);
            fileOutputStream.flush();
        }
        inputStream.close();

    }//writeToFile

    /**
     * Replaces the file content with text in the platform default charset; any exception is
     * printed and gives false instead of being thrown.
     */
    public static boolean writeToFile(String fileNamePath, String text) {
        boolean isSuccess = false;

        BufferedWriter bufferedWriter = null;
        try {

            File file = new File(fileNamePath);
            bufferedWriter = new BufferedWriter(new FileWriter(file, false));//!create new file with new content
            bufferedWriter.write(text);
            isSuccess = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null)
                    bufferedWriter.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return isSuccess;
    }//writeToFile

    public static boolean isFileExists(String fileName) {
        return new File(fileName).exists();
    }//isFileExists

    /**
     * Compresses the whole input into memory, closes the input, and returns a stream over the gzip
     * bytes, or null on an I/O error.
     */
    public static InputStream gzip(InputStream in) {

        byte[] buffer = new byte[1024 * 4];
        byte[] gzipBuffer;

        try {

            int n;

            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzout = new GZIPOutputStream(byteOutputStream);

            while ((n = in.read(buffer)) > 0)
                gzout.write(buffer, 0, n);

            in.close();

            // The gzip trailer is written by finish before the buffer is taken, so toByteArray
            // holds a complete gzip stream.
            gzout.finish();
            gzout.close();

            gzipBuffer = byteOutputStream.toByteArray();

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(gzipBuffer);
            return new DataInputStream(byteArrayInputStream);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }//gzip

}//class UtilFile
