/*
 * Builds a file name for a download. It uses the given name, or otherwise a name from the
 * Content-Disposition header, then the URL, then a default. It then fixes the extension against
 * the MIME type. decodeFileName then detects a charset that round-trips the name and re-decodes
 * its bytes as UTF-8 unless that charset is GB2312 or GBK. The working methods are static, and
 * getInstance only holds a lazily created instance.
 */
package com.mx.garralia.download;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.mx.calnovan.Base64Util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameHelper {
    
    private static FileNameHelper instance = null;
    /**
     * Captures the text between the quotes after attachment; filename=. The match is
     * case-sensitive, so inline dispositions do not match.
     */
    private static final Pattern quotedFileNamePattern = Pattern
            .compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
    /**
     * Captures everything after the equals sign up to the first quote or the end of the header,
     * including any parameters that follow.
     */
    private static final Pattern unquotedFileNamePattern = Pattern
            .compile("attachment;\\s*filename\\s*=\\s*([^\"]*)");
    /**
     * Splits an encoded word such as =?charset?B?text?= into its charset, encoding letter and
     * encoded text.
     */
    private static final Pattern encodedFileNamePattern = Pattern
    .compile("=\\?(.*)\\?(.*)\\?(.*)\\?=");
    
    private final static String tag = FileNameHelper.class.getSimpleName();

    private FileNameHelper() {
        
    }
    

    /**
     * Requires url or a non-null filename, because guessFileName always returns a name. For
     * example, report.pdf round-trips in GB2312, which is checked first, so the name is returned
     * unchanged.
     */
    public static String decodeFileName(String url, String contentDisposition, String mimetype, String filename) {
        // url get filename
        if (filename == null)
            filename = guessFileName(url, contentDisposition, mimetype);

        // try decode encode
        String encode = null;
        encode = detectCharset(filename);
        try {
            String message = "encoding=" + encode + ",filename1=" + filename + ",filename2=" + new String(filename.getBytes(encode), "utf-8") + new String(filename.getBytes(encode), "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            if (!encode.equalsIgnoreCase("gb2312")
                    && !encode.equalsIgnoreCase("gbk")) {
                filename = new String(filename.getBytes(encode), "UTF-8");  // 默认设置编码为UTF8
            } 
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return filename;
    }
    
    /**
     * Creates the instance on first use, with the class lock guarding the second check.
     */
    public static FileNameHelper getInstance() {
        if (instance == null) {
            synchronized (FileNameHelper.class) {
                if (instance == null) {
                    instance = new FileNameHelper();
                }
            }
            
        }
        return instance;
    }

    /**
     * Returns the first of GB2312, ISO-8859-1, UTF-8 and GBK that encodes and
     * decodes the string unchanged, or an empty string if none does.
     */
    private static String detectCharset(String cs) {
        // The order matters. ISO-8859-1 round-trips any string whose characters are all at or
        // below U+00FF, and UTF-8 round-trips nearly any string, so GBK is reached only when all
        // three earlier charsets fail.
        String encode = "" ;
        encode = "GB2312" ;
        try {
            if (cs.equals(new String (cs.getBytes(encode), encode))) {
                return encode ;
            }
        }
        catch (Exception exception) { 
        }
        
        encode = "ISO-8859-1" ;
        try {
            if (cs.equals(new String (cs.getBytes(encode), encode))) {
                return encode ;
            }
        }
        catch (Exception exception) {
        }
        
        encode = "UTF-8" ;
        try {
            if (cs.equals(new String (cs.getBytes(encode), encode))) {
                return encode ;
            }
        }
        catch (Exception exception) {
        }
        
        encode = "GBK" ;
        try {
            if (cs.equals(new String (cs.getBytes(encode), encode))) {
                return encode ;
            }
        }
        catch (Exception exception) { 
        }
        
        return "";
    }
    
    /**
     * Guesses a file name from the Content-Disposition header, the url and the content type.
     * 
     * @param url
     * @param contentDisposition
     * @param contentType used to pick the extension; text types without a known extension end with .html or .txt
     * @return guessedFileName
     */
    public static String guessFileName(String url, String contentDisposition, String contentType) {
        String fileName = null;

        // get name from contentDisposition firstly
        if (contentDisposition != null) {
            // A header name is used first. If it has no dot, it is still kept and only receives an
            // extension below, so the URL is not consulted.
            fileName = extractFileNameFromHeader(contentDisposition);
            if (fileName != null) {
                Matcher matcher = encodedFileNamePattern.matcher(fileName);            
                if (matcher.find()){
                    String charSet = matcher.group(1);
                    String encodeType = matcher.group(2);
                    String encodedFileName = matcher.group(3);
                    
                    // Only Base64 encoded words are decoded. Other encodings leave the encoded
                    // word as the name.
                    if (encodeType.equalsIgnoreCase("B")) {
                        fileName = Base64Util.decodeBase64(encodedFileName, charSet);
                    }                    
                }
            }
            
            if (fileName != null) {
                // Keeps only the part after the last slash. A header name with a dot is returned
                // at once, skipping the MIME comparison below.
                int index = fileName.lastIndexOf('/') + 1;

                if (index > 0) {
                    fileName = fileName.substring(index);
                }
                if (fileName.contains(".")) // contains an extension.
                    return fileName;
            }
        } else {
            fileName = null;
        }
               
        // get name from url
        if (fileName == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null) {
                int queryIndex = decodedUrl.indexOf('?');
                // If there is a query string strip it
                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex);
                }
                if (!decodedUrl.endsWith("/")) {
                    int index = decodedUrl.lastIndexOf('/') + 1;
                    if (index > 0) {
                        fileName = decodedUrl.substring(index);
                    }
                }
            }
        }

        // default file name
        if (fileName == null) {
            fileName = "downloadfile";           
        }
        
        // split fileName with extention
        String extention = null;
        // The base name ends at the first dot, but the MIME lookup below uses the text after the
        // last dot. So song.v2.mp3 keeps .v2.mp3 as its extension, or becomes song plus the MIME
        // type's extension on a mismatch.
        int dotIndex = fileName.indexOf('.');
        if (dotIndex < 0) {  // no extention exist
            if (contentType != null) {
                // guess by contentType
                extention = MimeTypeMap.getSingleton()
                            .getExtensionFromMimeType(contentType);
                if (extention != null) {
                    extention = "." + extention;
                }
            }
            if (extention == null) {
                // When the MIME type has no known extension, text/html becomes .html, other text
                // types become .txt, and anything else gets no extension.
                if (contentType == null || !contentType.toLowerCase().startsWith("text/")) {
                    extention = "";
                }
                else {
                    if (contentType.equalsIgnoreCase("text/html")) {
                        extention = ".html";
                    } else {
                        extention = ".txt";
                    }
                }
            }
        } else { // has an extesnion
            // compare mimetype with extesnion
            if (contentType != null) {
                // A name without a header dot but with an extension known to MimeTypeMap is given
                // the contentType's extension when the two types differ. For example, dir/report
                // with application/pdf ends as report.pdf.
                int lastDotIndex = fileName.lastIndexOf('.');
                String typeFromExt = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(fileName.substring(lastDotIndex + 1));
                
                // if the extension's known type differs from contentType, use contentType instead
                if (typeFromExt != null && !typeFromExt.equalsIgnoreCase(contentType)) {
                        extention = MimeTypeMap.getSingleton()
                                    .getExtensionFromMimeType(contentType);
                    if (extention != null) {
                        extention = "." + extention;
                    }
                } 
            }
            // The original extension is kept when the types agree, when the extension is unknown,
            // or when the contentType has no extension of its own.
            if (extention == null) {
                extention = fileName.substring(dotIndex);
            }
            fileName = fileName.substring(0, dotIndex);
        }

        fileName += extention;
        return fileName;
    }

    // Extract filename from content-disposition header
    private static String extractFileNameFromHeader(String contentDisposition) {
        // first try with quoted
        try {
            // The quoted form must be tried first, because on filename="a.zip" the unquoted
            // pattern would match zero characters before the quote and return an empty name.
            Matcher matcher = quotedFileNamePattern.matcher(contentDisposition);
            
            if (matcher.find())
                return matcher.group(1);
            Matcher matcher1 = unquotedFileNamePattern
                    .matcher(contentDisposition);
            
            if (matcher1.find())
                return matcher1.group(1);
            else {
                return null;
            }
        }
        catch (java.lang.IllegalStateException exceptin) { 
        }
        return null;
        
    }
    
    
    
}
