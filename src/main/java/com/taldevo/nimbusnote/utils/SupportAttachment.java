/*
 * Maps an attachment's MIME type to a file extension without a leading dot, using a lookup table
 * that is filled once per instance. The constructor fills the table through initHashMap, and
 * getFileExtension then cleans the caller's MIME string and looks it up. Many spellings of one
 * type share an extension, so image/jpeg and image/pjpeg both give jpg. A type that is not in the
 * table gives null, so callers must handle a null extension.
 */
package com.taldevo.nimbusnote.utils;

import ablack13.blackhole_core.utils.Logger;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Each instance builds its own table of roughly three hundred entries in the constructor, so
 * callers that look up many types can keep one instance rather than creating a new one for each
 * lookup.
 */
public class SupportAttachment {

    /**
     * Keys are MIME strings and values are extensions without a dot. Every key is written in lower
     * case because getFileExtension lowercases its input before the lookup; a key added with
     * capitals could never be matched. The map is package-private and mutable, and it has no
     * synchronization.
     */
    HashMap<String, String> supportedFormats = new HashMap<>();


    /**
     * The table is filled here, so it is complete before any call to getFileExtension can reach
     * it.
     */
    public SupportAttachment() {
        initHashMap();

    }


    /**
     * The entries are grouped loosely: documents, spreadsheets and presentations first, then
     * images, video, installable packages, audio and archives, and finally pdf and torrent. Order
     * matters only for repeated keys, where the last put wins.
     */
    private void initHashMap() {
        // Image types come first. Both the standard jpeg type and the pjpeg variant map to jpg, so
        // a JPEG gets one extension whichever label its source used.
        supportedFormats.put("image/gif", "gif");
        supportedFormats.put("image/jpeg", "jpg");
        supportedFormats.put("image/png", "png");
        supportedFormats.put("image/bmp", "bmp");
        supportedFormats.put("image/pjpeg", "jpg");
        supportedFormats.put("image/svg+xml", "svg");
        supportedFormats.put("image/tiff", "tiff");
        // The Microsoft icon type and the x-icon spelling both give ico.
        supportedFormats.put("image/vnd.microsoft.icon", "ico");
        supportedFormats.put("image/x-icon", "ico");
        supportedFormats.put("audio/x-caf", "caf"); //audio x caf
        supportedFormats.put("image/vnd.wap.wbmp", "wbmp");
        supportedFormats.put("image/webp", "webp");
        supportedFormats.put("application/vnd.oasis.opendocument.text", "odt");
        supportedFormats.put("application/vnd.oasis.opendocument.text-template", "ott");
        supportedFormats.put("application/vnd.ms-word.document.macroenabled.12", "docm");
        supportedFormats.put("application/vnd.ms-word.template.macroenabled.12", "dotm");
        supportedFormats.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        supportedFormats.put("application/msword", "doc");
        supportedFormats.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
        // Atom, RSS and generic XML types all collapse to xml, and text/xml is added again further
        // down with the same result.
        supportedFormats.put("application/atom+xml", "xml");
        supportedFormats.put("application/rss+xml", "xml");
        supportedFormats.put("application/xml", "xml");
        supportedFormats.put("application/vnd.sun.xml.writer", "sxw");
        supportedFormats.put("application/vnd.sun.xml.writer.template", "stw");
        supportedFormats.put("application/rtf", "rtf");
        supportedFormats.put("text/plain", "txt");
        supportedFormats.put("text/html", "html");
        supportedFormats.put("text/x-aguide", "guide");
        supportedFormats.put("application/x-tex", "tex");
        supportedFormats.put("application/x-texinfo", "textinfo"); //x-texinfo
        supportedFormats.put("application/vnd.lotus-wordpro", "lwp");
        supportedFormats.put("application/postscript", "ps"); // postscript
        supportedFormats.put("image/vnd.djvu", "djvu");
        supportedFormats.put("application/x-dvi", "dvi");
        supportedFormats.put("application/vnd.hp-pcl", "pcl");
        supportedFormats.put("application/vnd.ms-xpsdocument", "xps");
        supportedFormats.put("text/xml", "xml");
        supportedFormats.put("application/x-rocketbook", "rb");
        supportedFormats.put("application/epub+zip", "epub");
        supportedFormats.put("application/x-bibtex", "bibtex");
        // Comma-separated values come in three spellings, all mapped to csv, and the Excel aliases
        // that follow mostly map to xls.
        supportedFormats.put("text/comma-separated-values", "csv");
        supportedFormats.put("text/csv", "csv");
        supportedFormats.put("application/csv", "csv");
        supportedFormats.put("application/excel", "xls");
        supportedFormats.put("application/vnd.ms-excel", "xls");
        supportedFormats.put("application/vnd.msexcel", "xls");
        supportedFormats.put("application/x-excel", "xls");
        supportedFormats.put("application/x-msexcel", "xls");
        supportedFormats.put("application/x-dos_ms_excel", "xlm");
        supportedFormats.put("application/xls", "xls");
        supportedFormats.put("text/anytext", "txt"); //anytext
        supportedFormats.put("application/vnd.sun.xml.calc", "sxc");
        supportedFormats.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        supportedFormats.put("application/vnd.ms-excel.sheet.macroenabled.12", "xlsm"); //.macroEnabled.12 xlsm
        supportedFormats.put("application/vnd.ms-excel.template.macroenabled.12application/vnd.oasis.opendocument.spreadsheet", "ols"); //.macroEnabled.12 xltm
        supportedFormats.put("application/vnd.oasis.opendocument.spreadsheet-template", "ots"); //opendocument.spreadsheet-template
        supportedFormats.put("application/dbase", "dbf"); //dbase
        supportedFormats.put("application/x-dbase", "dbf");
        supportedFormats.put("application/dbf", "dbf"); //dbase
        supportedFormats.put("application/x-dbf", "dbf");//dbase
        supportedFormats.put("zz-application/zz-winassoc-dbf", "dbf");
        supportedFormats.put("application/vnd.epson.salt", "slt");
        supportedFormats.put("application/vnd.oasis.opendocument.graphics", "odg");
        supportedFormats.put("application/vnd.sun.xml.impress", "sxi");
        supportedFormats.put("application/ms-powerpoint", "ppt"); //powerpoint
        supportedFormats.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"); //application/vnd.openxmlformats-officedocument.presentationml.presentation application/mspowerpoint application/vnd-mspowerpoint application/vnd-ms-powerpoint
        supportedFormats.put("application/vnd.ms-powerpoint", "ppt"); //powerpoint
        supportedFormats.put("application/vnd.ms-powerpoint.presentation.macroenabled.12", "pptm");
        supportedFormats.put("application/mspowerpoint", "ppt"); //powerpoint
        supportedFormats.put("application/x-m", "xml");
        supportedFormats.put("application/vnd.ms-powerpoint.slideshow.macroenabled.12", "ppsm");
        supportedFormats.put("application/vnd.oasis.opendocument.presentation", "odp");
        supportedFormats.put("application/vnd-mspowerpoint", "ppt"); //powerpoint 
        supportedFormats.put("application/x-powerpoint", "pptx");
        supportedFormats.put("application/x-soffic", "pot"); //powerpoint pot
        supportedFormats.put("application/x-dos_ms_powerpnt", "pot");
        supportedFormats.put("application/pot", "pot");
        supportedFormats.put("application/vnd.sun.xml.impress.template", "doc");
        supportedFormats.put("application/vnd.oasis.opendocument.presentation-template", "opt"); //opendocument.presentation-template
        supportedFormats.put("application/x-vnd.oasis.opendocument.presentation-template", "opt"); //opendocument.presentation-template



        // These image entries repeat keys from the first block. HashMap.put replaces an existing
        // value, but here each repeat carries the same extension, so the only real additions are
        // the x-windows-bmp, x-tiff, photoshop, ms-photo and radiance types.
        supportedFormats.put("image/pjpeg", "jpg");
        supportedFormats.put("image/gif", "gif");
        supportedFormats.put("image/png", "png");
        supportedFormats.put("image/bmp", "bmp");
        supportedFormats.put("image/x-windows-bmp", "bmp");
        supportedFormats.put("image/tiff", "tiff");
        supportedFormats.put("image/x-tiff", "tiff");
        supportedFormats.put("image/vnd.adobe.photoshop", "psd");
        supportedFormats.put("image/vnd.ms-photo", "jxr");
        supportedFormats.put("image/vnd.radiance", "hdr");
        supportedFormats.put("image/svg+xml", "svg");



        // Video section. Several legacy labels for one container share an extension. For example,
        // x-msvideo, msvideo, avi and the troff type all give avi.
        supportedFormats.put("video/x-msvideo", "avi");
        supportedFormats.put("application/x-troff-msvideo", "avi");
        supportedFormats.put("video/msvideo", "avi");
        supportedFormats.put("video/avi", "avi");
        supportedFormats.put("video/xmpg2", "avi");
        supportedFormats.put("video/x-flv", "flv");
        supportedFormats.put("video/webm", "webm");
        supportedFormats.put("video/x-ms-wmv", "wmv");
        supportedFormats.put("video/x-matroska", "mkv");
        supportedFormats.put("video/mp4v-es", "mp4");
        supportedFormats.put("video/mp4", "mp4");
        supportedFormats.put("application/mp4", "mp4");
        supportedFormats.put("video/mp2t", "ts");//transport stream
        supportedFormats.put("video/ts", "ts");
        supportedFormats.put("application/x-transportstream", "ts");
        supportedFormats.put("video/vnd.dlna.mpeg-tts", "tts");
        supportedFormats.put("video/mpeg", "mpg");
        supportedFormats.put("video/mpg", "mpg");
        supportedFormats.put("video/x-mpg", "mpg");
        supportedFormats.put("video/mpeg2", "vimpgdeo");
        supportedFormats.put("application/x-pn-mpg", "mpg");
        supportedFormats.put("video/x-mpeg", "mpg");
        supportedFormats.put("video/x-mpeg2a", "mpg");
        supportedFormats.put("image/mpg", "mpg");
        supportedFormats.put("application/x-shockwave-flash", "swf");
        supportedFormats.put("application/x-shockwave-flash2-preview", "swf");
        supportedFormats.put("application/futuresplash", "swf");
        supportedFormats.put("image/vnd.rn-realflash", "rf");
        supportedFormats.put("video/x-ms-asf", "asf");
        supportedFormats.put("application/asx", "asx");
        supportedFormats.put("application/x-mplayer2", "asx");
        supportedFormats.put("video/x-ms-wm", "wm");
        supportedFormats.put("application/vnd.ms-asf", "asf");
        supportedFormats.put("video/x-ms-asf-plugin", "asf");
        supportedFormats.put("video/x-ms-wmx", "wmv"); //x-ms-wmv
        supportedFormats.put("video/x-bink", "bik"); //bink
        supportedFormats.put("application/vnd.rn-realmedia", "rv");
        supportedFormats.put("video/ogg", "ogg");
        supportedFormats.put("video/quicktime", "mov");
        supportedFormats.put("video/flc", "flc");
        supportedFormats.put("video/dvd", "vob");
        supportedFormats.put("video/x-smacker", "smk");
        supportedFormats.put("application/smil", "smil");
        supportedFormats.put("video/3gpp", "3gp");



        // Installable package and executable types. Eight different executable spellings all give
        // exe.
        supportedFormats.put("application/x-debian-package", "deb");
        supportedFormats.put("application/x-msdownload", "exe");
        supportedFormats.put("application/exe", "exe");
        supportedFormats.put("application/x-exe", "exe");
        supportedFormats.put("application/dos-exe", "exe");
        supportedFormats.put("vms/exe", "exe");
        supportedFormats.put("application/x-winexe", "exe");
        supportedFormats.put("application/msdos-windows", "exe");
        supportedFormats.put("application/x-msdos-program", "exe");
        supportedFormats.put("application/x-redhat-package-manager", "rpm");
        supportedFormats.put("application/x-rpm", "rpm");
        supportedFormats.put("application/x-ole-storage", "msi");
        supportedFormats.put("text/mspg-legacyinfo", "msi");
        supportedFormats.put("application/vnd.android.package-archive", "apk");
        supportedFormats.put("application/vnd.symbian.install", "sis"); //sis


        // Audio formats. Here audio/x-mpeg gives mpg, while audio/mpeg, audio/mp3 and
        // audio/mpeg3 give mp3. The resulting extension therefore depends on which spelling the
        // source reported.
        supportedFormats.put("audio/mpeg", "mp3");
        supportedFormats.put("audio/x-mpeg", "mpg");
        supportedFormats.put("audio/mp3", "mp3");
        supportedFormats.put("audio/x-mp3", "mp3");
        supportedFormats.put("audio/mpeg3", "mp3");
        supportedFormats.put("audio/x-mpeg3", "mp3");
        supportedFormats.put("audio/mpg", "mpg");
        supportedFormats.put("audio/x-mpg", "mpg");
        supportedFormats.put("audio/x-mpegaudio", "mp3");
        supportedFormats.put("audio/wav", "wav");
        supportedFormats.put("audio/x-wav", "wav");
        supportedFormats.put("audio/wave", "wav");
        supportedFormats.put("audio/x-pn-wav", "wav");
        // The ogg audio type is listed under audio, application and x- prefixes, and all of them
        // give ogg, the same value video/ogg gives.
        supportedFormats.put("audio/flac", "flac");
        supportedFormats.put("audio/ogg", "ogg");
        supportedFormats.put("application/ogg", "ogg");
        supportedFormats.put("audio/x-ogg", "ogg");
        supportedFormats.put("application/x-ogg", "ogg");
        supportedFormats.put("audio /mid", "mid");
        supportedFormats.put("audio/m", "mid");
        supportedFormats.put("audio/midi", "mid");
        supportedFormats.put("audio/x-midi", "mid");
        supportedFormats.put("application/x-midi", "mid");
        supportedFormats.put("audio/x-ms-wma", "wma");
        supportedFormats.put("audio/voc", "voc");
        supportedFormats.put("audio/x-voc", "voc");
        supportedFormats.put("audio/amr", "amr");
        supportedFormats.put("application/x-cdf", "cdf");
        supportedFormats.put("audio/asf", "audio");


        // Archive section. Zip, gzip, bzip2 and tar each have several aliases that point to one
        // extension, so a type's spelling does not change the name of the saved file.
        supportedFormats.put("application/zip", "zip");
        supportedFormats.put("application/x-zip", "zip");
        supportedFormats.put("application/x-zip-compressed", "zip");
        supportedFormats.put("application/x-compress", "zip");
        supportedFormats.put("application/x-compressed", "zip");
        supportedFormats.put("multipart/x-zip", "zip");
        supportedFormats.put("application/gzip", "gz");
        supportedFormats.put("application/x-gzip", "gz");
        supportedFormats.put("application/x-gunzip", "gz");
        supportedFormats.put("application/gzipped", "gz");
        supportedFormats.put("application/gzip-compressed", "gz");
        supportedFormats.put("gzip/document", "gz");
        supportedFormats.put("application/x-7z-compressed", "7z");
        supportedFormats.put("application/bzip2", "bz2");
        supportedFormats.put("application/x-bz2", "bz2");
        supportedFormats.put("application/x-bzip", "bz2");
        supportedFormats.put("application/x-stuffit", "sit");
        supportedFormats.put("application/tar", "tar");
        supportedFormats.put("application/x-tar", "tar");
        supportedFormats.put("applicaton/x-gtar", "tar.gz");
        supportedFormats.put("multipart/x-tar", "tar");
        supportedFormats.put("application/x-xz", "xz");
        supportedFormats.put("application/x-ace", "ace");
        supportedFormats.put("application/x-rar-compressed", "rar");
        supportedFormats.put("application/arj", "arj");
        supportedFormats.put("application/x-arj", "arj");
        supportedFormats.put("application/x-winzip", "zip");
        supportedFormats.put("application/vnd.ms-cab-compressed", "cab");
        supportedFormats.put("application/x-lzop", "lzo");
        supportedFormats.put("application/x-iso9660-image", "iso");
        supportedFormats.put("application/lha", "lha");
        supportedFormats.put("application/x-lha", "lha");
        supportedFormats.put("application/maclha", "lha");

        // PDF and torrent close the table. They come after the archives, but position affects
        // nothing except repeated keys.
        supportedFormats.put("application/pdf", "pdf");
        supportedFormats.put("application/x-bittorrent", "torrent"); //torrent

    }

    /**
     * Returns the extension for mime, such as "png", or null when the cleaned string is not a key.
     * A null mime is returned unchanged by StringUtils.replace and then throws
     * NullPointerException at toLowerCase, so callers must pass a non-null value.
     */
    public String getFileExtension(String mime)
    {
        // The raw input is logged before cleaning, so the log shows exactly what the caller
        // supplied.
        Logger.d("getFileExtension", "getFileExtension mime: " + mime);
        // Removes every backslash, so an escaped value such as image\/png becomes image/png before
        // the lookup.
        mime = StringUtils.replace(mime, "\\", "");
        // Lowercasing lets mixed-case input match the all-lowercase keys. For example, Image/JPEG
        // becomes image/jpeg.
        mime = mime.toLowerCase();
        // Trimming comes last and removes surrounding whitespace. For example, " image/png "
        // becomes "image/png", which then finds png.
        mime = mime.trim();

        // The match is exact. Parameters such as "; charset=utf-8" are not stripped, so text/plain
        // with a charset suffix finds nothing and gives null.
        String currentValue = supportedFormats.get(mime);

        // Null means the type is not in the table; no default extension is substituted.
        return currentValue;

    }


}
