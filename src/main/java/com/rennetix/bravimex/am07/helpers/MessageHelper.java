/*
 * Assembles an HTML string from an ordered list of message parts. Callers chain add calls on an
 * HTMLMessage to append plain text, string or string-array resources, or JSON arrays rendered as
 * tables, each with an HTMLStyle. buildMessage gives the Resources to every resource part before
 * that part is formatted, then joins each part's text in insertion order. HTMLStyle supplies
 * opening and closing tags, and wrap nests several styles around one piece of text.
 */
package com.rennetix.bravimex.am07.helpers;

import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {

    /**
     * A formatting exception inside one part is logged by getText and yields an empty string for
     * that part, so the rest of the message is still built.
     */
    public static String buildMessage(Resources res, HTMLMessage message) {
        StringBuffer buf = new StringBuffer();

        for (MessagePart part : message.parts) {
            if (part instanceof ResourceMessagePart) {
                ((ResourceMessagePart) part).setResources(res);
            }
            buf.append(part.getText());
        }

        return buf.toString();
    }

    public static String buildMessageForWebView(Resources res, HTMLMessage message) {
        // Replaces each percent sign with the character reference &#37;, so the rendered page
        // shows the same character while the raw string holds no literal percent sign.
        return buildMessage(res, message).replace("%", "&#37;");
    }

    /**
     * The add overloads return this so calls can be chained; parts keep the order in which they
     * were added.
     */
    public static class HTMLMessage {
        public List<MessagePart> parts;

        public HTMLMessage() {
            parts = new ArrayList<MessagePart>();
        }

        public HTMLMessage add(int resId, HTMLStyle style) {
            parts.add(new ResourceMessagePart(resId, style));
            return this;
        }

        public HTMLMessage add(JSONArray array, String[] arrayCols, HTMLStyle style) {
            parts.add(new JSONArrayMessagePart(array, arrayCols, style));
            return this;
        }

        public HTMLMessage add(String text, HTMLStyle style) {
            parts.add(new TextMessagePart(text, style));
            return this;
        }
    }

    private abstract static class MessagePart {
        public HTMLStyle style;

        public MessagePart(HTMLStyle style) {
            this.style = style;
        }

        /**
         * A Regular style is turned into None for good here, because text and string-resource
         * parts already wrap in Regular themselves. For example, style Regular then yields
         * <p>text</p> rather than <p><p>text</p></p>.
         */
        public String getText() {
            StringBuffer buf = new StringBuffer();
            if (style == HTMLStyle.Regular) {
                style = HTMLStyle.None;
            }
            try {
                format(buf);
            } catch (Exception e) {
                Log.e("Bravimex", "Error in formatting.", e);
            }
            return buf.toString();
        }

        public abstract void format(StringBuffer buf);
    }

    public static class TextMessagePart extends MessagePart {
        public String text;

        public TextMessagePart(String text, HTMLStyle style) {
            super(style);
            this.text = text;
        }

        public void format(StringBuffer buf) {
            // Null or empty text produces no output, not even an empty paragraph.
            if (text != null && !text.equals("")) {
                buf.append(wrap(new HTMLStyle[]{HTMLStyle.Regular, style}, text));
            }
        }
    }

    public static class JSONArrayMessagePart extends MessagePart {
        public JSONArray array;
        public String[] arrayCols;

        public JSONArrayMessagePart(JSONArray array, String[] arrayCols, HTMLStyle style) {
            super(style);
            this.array = array;
            this.arrayCols = arrayCols;
        }

        public void format(StringBuffer buf) {
            // Only the Table style produces output, and any other style leaves this part empty.
            // Each element is read as a JSON object, and a missing column key yields an empty cell
            // through optString.
            if (array != null && style == HTMLStyle.Table) {
                try {
                    buf.append(HTMLStyle.Table.open());
                    for (int x = 0; x < array.length(); x++) {
                        buf.append(HTMLStyle.TR.open());

                        HTMLStyle[] styles;
                        JSONObject rowObj = array.getJSONObject(x);

                        // The first row is treated as the header and shown in bold. The cells take no
                        // table tags of their own.
                        if (x == 0) {
                            styles = new HTMLStyle[] { HTMLStyle.Bold };
                        } else {
                            styles = new HTMLStyle[] { HTMLStyle.None };
                        }

                        boolean align = false;

                        // HACK for two-column tables
                        if (arrayCols.length == 2) {
                            align = true;
                        }

                        for (int y = 0; y < arrayCols.length; y++) {
                            String styleStr = "";
                            // With two columns, the first cell aligns left and the second right;
                            // for example, y equal to 1 appends "text-align:right;" after the TD
                            // default style.
                            if (align) {
                                styleStr = "text-align:" + (y == 0 ? "left" : "right") + ";";
                            }
                            buf.append(HTMLStyle.TD.open(styleStr));
                            buf.append(wrap(styles, rowObj.optString(arrayCols[y])));
                            buf.append(HTMLStyle.TD.close());
                        }

                        buf.append(HTMLStyle.TR.close());
                    }
                    buf.append(HTMLStyle.Table.close());
                } catch (JSONException e) {
                    Log.e("Bravimex", "Could not build message with JSONObject.", e);
                }
            }
        }
    }

    public static class ResourceMessagePart extends MessagePart {
        public int resId = 0;

        public Resources res;

        public ResourceMessagePart(int resId, HTMLStyle style) {
            super(style);
            this.resId = resId;
        }

        public void setResources(Resources res) {
            this.res = res;
        }

        public void format(StringBuffer buf) {
            if (resId != 0) {
                // Relies on setResources having been called, which buildMessage does. The resource
                // type decides the output: a string becomes one paragraph, a string array becomes
                // a bulleted list, and other types produce nothing.
                String resType = res.getResourceTypeName(resId);
                if (resType.equals("string")) {
                    String str = res.getString(resId);
                    buf.append(wrap(new HTMLStyle[]{HTMLStyle.Regular, style}, str));
                } else if (resType.equals("array")) {
                    buf.append(HTMLStyle.List.open());
                    // Each item is already wrapped in li, so a Regular style is dropped to keep p
                    // tags out of the list items.
                    if (style == HTMLStyle.Regular) {
                        style = HTMLStyle.None;
                    }
                    String[] stringArr = res.getStringArray(resId);
                    for (String str : stringArr) {
                        buf.append(wrap(new HTMLStyle[]{HTMLStyle.ListItem, style}, str));
                    }
                    buf.append(HTMLStyle.List.close());
                }
            }
        }
    }

    /**
     * Each constant holds the tags it opens, outermost first, plus an optional inline CSS style;
     * None has no tags, so wrapping with it adds nothing.
     */
    public enum HTMLStyle {
        Regular("p"),
        Bold("b"),
        Center("center"),
        BoldCenter(new String[]{"b","center"}),
        Italic("i"),
        BoldItalic(new String[]{"b","i"}),
        List("ul"),
        ListItem("li"),
        Table("table", "border-collapse:collapse;width:100%;"),
        TR("tr"),
        TD("td", "border-bottom:thin solid #000000;padding-left:5px;padding-right:5px;"),
        None(new String[] {});

        private String[] tags;
        private String defaultStyle = null;

        private HTMLStyle(String tag) {
            tags = new String[] { tag };
        }
        private HTMLStyle(String[] tags) {
            this.tags = tags;
        }
        private HTMLStyle(String tag, String style) {
            this(tag);
            defaultStyle = style;
        }

        public String open() {
            return open(null);
        }
        /**
         * The default style comes first and the caller's style is appended, and the combined style
         * goes on every tag. Example: BoldCenter.open() gives <b><center> and close() gives
         * </center></b>.
         */
        public String open(String style) {
            String rtrn = "";
            String fullStyle = "";
            if (defaultStyle != null) {
                fullStyle += defaultStyle;
            }
            if (style != null) {
                fullStyle += style;
            }
            for (int x = 0; x < tags.length; x++) {
                rtrn += "<" + tags[x];
                if (!fullStyle.equals("")) {
                    rtrn += " style=\"" + fullStyle + "\"";
                }
                rtrn += ">";
            }
            return rtrn;
        }

        public String close() {
            String rtrn = "";
            for (int x = tags.length - 1; x >= 0; x--) {
                rtrn += "</" + tags[x] + ">";
            }
            return rtrn;
        }
    }

    private static String wrap(HTMLStyle style, String text) {
        return wrap (new HTMLStyle[] { style }, text);
    }

    /**
     * Opens styles in array order, so the first style is outermost; for {Regular, Bold} the text
     * becomes <p><b>text</b></p>.
     */
    private static String wrap(HTMLStyle[] styles, String text) {
        StringBuffer buf = new StringBuffer();
        for (HTMLStyle s : styles) {
            buf.append(s.open());
        }
        buf.append(text);
        // Styles close in reverse order, so the inner tag closes before the outer one.
        for (int x = styles.length - 1; x >= 0; x--) {
            buf.append(styles[x].close());
        }
        return buf.toString();
    }
}
