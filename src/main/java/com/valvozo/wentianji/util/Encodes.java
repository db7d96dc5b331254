/*
 * Static helpers that turn bytes and files into text and back: hex decoding, Base64 in both the
 * Commons Codec and Android forms, a one-character-per-byte base-62 mapping, UTF-8 URL encoding,
 * and reading or writing a whole file as Base64. Several methods catch failures and return null or
 * false instead of throwing, so callers must check the result. file2Base64Str and generateFile are
 * the two halves of a file round trip, and both use Android's DEFAULT Base64 mode.
 */
package com.valvozo.wentianji.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public class Encodes {
    /**
     * Prints the last two characters of a six-character code: "100004".substring(4, 6) gives "04".
     */
    public static void main(String[] args) {
        String transType = "100004";
        transType = transType.substring(4, 6);
        System.out.println(transType);
    }

    private static final String DEFAULT_URL_ENCODING = "UTF-8";
    private static final char[] BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    public Encodes() {
    }

    /**
     * Returns null rather than throwing when the input has odd length or a non-hex character,
     * because DecoderException is caught and dropped.
     */
    public static byte[] decodeHex(String input) {
        byte[] result = null;
        try {
            result = Hex.decodeHex(input.toCharArray());
        } catch (DecoderException e) {
        }

        return result;
    }

    /**
     * Uses chunked Commons Codec output, so lines wrap at 76 characters with CRLF, unlike
     * encodeUrlSafeBase64, which never wraps.
     */
    public static String encodeBase64(byte[] input) {
        String result = null;

        try {
            result = org.apache.commons.codec.binary.StringUtils.newString(Base64.encodeBase64(input, true), "utf-8");
        } catch (Exception e) {
        }

        return result;
    }

    public static String encodeUrlSafeBase64(byte[] input) {
        // '-' and '_' stand for '+' and '/', with no padding and no line breaks.
        return android.util.Base64.encodeToString(input,
                android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
    }

    /**
     * DEFAULT mode accepts the line breaks that encodeBase64 and file2Base64Str produce. Unlike
     * the other helpers here, it throws IllegalArgumentException on bad input instead of returning
     * null.
     */
    public static byte[] decodeBase64(String input) {
        return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
    }

    /**
     * Output length equals input length. Each byte maps to one character by its unsigned value
     * modulo 62, so distinct bytes can share a character: byte -1 becomes 255, 255 % 62 = 7,
     * giving '7', and byte 7 also gives '7'.
     */
    public static String encodeBase62(byte[] input) {
        char[] chars = new char[input.length];

        for (int i = 0; i < input.length; ++i) {
            chars[i] = BASE62[((input[i] & 255) % BASE62.length)];
        }

        return new String(chars);
    }

    /**
     * URLEncoder turns a space into '+' and other unsafe characters into UTF-8 %XX escapes; null
     * comes back only if UTF-8 were unsupported.
     */
    public static String urlEncode(String part) {
        String result = null;

        try {
            result = URLEncoder.encode(part, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return result;
    }

    /**
     * Reverses urlEncode, reading '+' as a space.
     */
    public static String urlDecode(String part) {
        String result = null;

        try {
            result = URLDecoder.decode(part, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return result;
    }

    /**
     * Reads the file with a single read call into a buffer sized by available(), then encodes it
     * in line-wrapped DEFAULT mode. Any I/O error prints the stack trace and returns null.
     */
    public static String file2Base64Str(String imgFilePath) {
        byte[] data = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imgFilePath);
            data = new byte[fis.available()]; // 建立byte数组 // 返回字节数组

            fis.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 对字节数组Base64编码
        Base64 base = new Base64();
        return android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);
    }

    /**
     * Decodes the text and writes it to descFileName, returning true only if every step succeeds.
     * A null input returns false without touching the disk, and any exception is swallowed into
     * false.
     */
    public static boolean generateFile(String strBase64, String descFileName) {
        boolean result = false;
        if (strBase64 != null) {
            Base64 base = new Base64();
            OutputStream out = null;
            try {
                // 解码
                byte[] b = android.util.Base64.decode(strBase64, android.util.Base64.DEFAULT);
                for (int i = 0; i < b.length; ++i) {
                    if (b[i] < 0) {
                        // 调整异常数据
                        b[i] += 256;
                    }
                }
                File file = new File(descFileName);
                File pfile = file.getParentFile();
                // Parent directories are created before listing, so listFiles has a directory to
                // read.
                if (!pfile.exists()) {
                    file.getParentFile().mkdirs();
                }

                File[] files = pfile.listFiles();
                // When the target directory already holds more than eleven entries, every entry in
                // it is deleted before the new file is written.
                if (files.length > 11) {

                    for (File f : files) {
                        f.delete();
                    }
                }

                // 生成文件
                out = new FileOutputStream(descFileName);
                out.write(b);
                out.flush();

                result = true;
            } catch (Exception e) {
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


}
