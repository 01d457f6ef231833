/*
 * Serializable news entry built either from a string map keyed by the KEY_ constants, such as push
 * message data, or from explicit fields. Both constructors parse the date text as yyyy-MM-dd, then
 * replace every null string field with an empty string, so getters return non-null text unless a
 * setter later stores null. The date stays null when it is missing, empty or cannot be parsed, and
 * getDateAsString then returns an empty string.
 */
package com.telravan.soriabus.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class NewsItem implements Serializable {
    private static final long serialVersionUID = 1;
    private static final String KEY_TITLE_SHORT = "titleShort";
    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE_MAIN = "imageMain";
    private static final String KEY_TEXT1 = "text1";
    private static final String KEY_IMAGE_MIDDLE = "imageMiddle";
    private static final String KEY_TEXT2 = "text2";
    private static final String KEY_DATE = "date";
    private static final String KEY_EXTERNAL_URL = "externalUrl";
    private static final String KEY_URL_BUTTON_MESSAGE = "urlButtonMessage";
    /**
     * Public, unlike the other keys, because the constructor never stores this value; callers read
     * it straight from the map.
     */
    public static final String KEY_SEND_NOTIFICATION = "sendNotification";
    /**
     * Used both to parse and to format, so '2021-03-05' becomes March 5, 2021 at midnight in the
     * default time zone.
     */
    private static final DateFormat dateFormater =  new SimpleDateFormat("yyyy-MM-dd");

    private String titleShort;
    private String title;
    private String imageMain;
    private String text1;
    private String imageMiddle;
    private String text2;
    private Date date;
    private String externalUrl;
    private String urlButtonMessage;
    /**
     * Starts false for map-built items; the other constructor takes it as given.
     */
    private boolean read;

    /**
     * Keys absent from the map yield null and are turned into empty strings by checkNulls; the
     * date goes through setDate instead.
     */
    public NewsItem(Map<String, String> data) {
        titleShort = data.get(NewsItem.KEY_TITLE_SHORT);
        title = data.get(NewsItem.KEY_TITLE);
        imageMain = data.get(NewsItem.KEY_IMAGE_MAIN);
        text1 = data.get(NewsItem.KEY_TEXT1);
        imageMiddle = data.get(NewsItem.KEY_IMAGE_MIDDLE);
        text2 = data.get(NewsItem.KEY_TEXT2);
        externalUrl = data.get(NewsItem.KEY_EXTERNAL_URL);
        urlButtonMessage = data.get(NewsItem.KEY_URL_BUTTON_MESSAGE);
        read = false;
        setDate(data.get(KEY_DATE));
        checkNulls();
    }

    /**
     * The date parameter is text in yyyy-MM-dd form, parsed the same way as in the map
     * constructor.
     */
    public NewsItem(String titleShort, String title, String
            imageMain, String text1, String imageMiddle, String text2,
                    String date, String externalUrl, String urlButtonMessage,
                    boolean read) {
        this.titleShort = titleShort;
        this.title = title;
        this.imageMain = imageMain;
        this.text1 = text1;
        this.imageMiddle = imageMiddle;
        this.text2 = text2;
        this.externalUrl = externalUrl;
        this.urlButtonMessage = urlButtonMessage;
        this.read = read;
        setDate(date);
        checkNulls();
    }

    /**
     * Covers only the eight string fields; date and read are left untouched.
     */
    private void checkNulls() {
        if (titleShort == null) {
            titleShort = "";
        }
        if (title == null) {
            title = "";
        }
        if (text1 == null) {
            text1 = "";
        }
        if (text2 == null) {
            text2 = "";
        }
        if (imageMain == null) {
            imageMain = "";
        }
        if (imageMiddle == null) {
            imageMiddle = "";
        }
        if (externalUrl == null) {
            externalUrl = "";
        }
        if (urlButtonMessage == null) {
            urlButtonMessage = "";
        }
    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats back with the same pattern, so a date set from '2021-03-05' returns that same text.
     */
    public String getDateAsString() {
        String result = "";
        if (date != null) {
            result = dateFormater.format(date);
        }
        return result;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getImageMain() {
        return imageMain;
    }

    public String getImageMiddle() {
        return imageMiddle;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleShort() {
        return titleShort;
    }

    public String getUrlButtonMessage() {
        return urlButtonMessage;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean isRead() {
        return read;
    }

    /**
     * Null or empty text leaves date null, and a parse exception is swallowed with the same
     * result. The default lenient parsing rolls out-of-range parts over, so '2021-13-01' becomes
     * January 1, 2022, and text after a valid date is ignored.
     */
    public void setDate(String date) {
        Date d = null;
        if (date != null && !date.equals("")) {
            try {
                d = dateFormater.parse(date);
            } catch (Exception e) { }
        } else {
            this.date = null;
        }
        this.date = d;
    }

    /**
     * These setters store values as given, so a null passed here bypasses the checkNulls
     * normalization.
     */
    public void setImageMain(String imageMain) {
        this.imageMain = imageMain;
    }

    public void setImageMiddle(String imageMiddle) {
        this.imageMiddle = imageMiddle;
    }

    /**
     * The argument is unboxed, so passing null throws NullPointerException.
     */
    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleShort(String titleShort) {
        this.titleShort = titleShort;
    }

}
