/*
 * Html.TagHandler that turns one chosen custom tag into spans. Its opening records the current
 * text length, and its closing covers the text since then with a foreground color from the color
 * attribute and an absolute pixel size from the size attribute. Attributes are pulled by
 * reflection out of the parser's private state, because the TagHandler callback receives no
 * attribute list.
 */
package app.date;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class StyleTagHandler implements Html.TagHandler {

    /**
     * Entries are only added or overwritten, never removed, so values persist between tags.
     */
    final HashMap<String, String> attributes = new HashMap<>();

    private int startIndex = 0;

    private int endIndex = 0;

    private String tagName;

    public StyleTagHandler(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Attributes are read on both the opening and the closing call, before either is handled.
        if (tag.equalsIgnoreCase(tagName)) {
            readAttributes(xmlReader);
            if (opening) {
                recordStart(tag, output, xmlReader);
            } else {
                applySpan(tag, output, xmlReader);
            }
        }
    }

    public void recordStart(String tag, Editable output, XMLReader xmlReader) {
        startIndex = output.length();
    }

    public void applySpan(String tag, Editable output, XMLReader xmlReader) {
        endIndex = output.length();
        String colorStr = attributes.get("color");
        String sizeAttr = attributes.get("size");
        // A size such as "14px" becomes "14"; a plain "14" passes through unchanged.
        String sizeStr = sizeAttr == null ? null : sizeAttr.split("px")[0];
        // An unparsable color or size value is skipped, and no span is set for that value.
        if (!TextUtils.isEmpty(colorStr)) {
            try {
                ForegroundColorSpan foregroundColorSpan =
                        new ForegroundColorSpan(Color.parseColor(colorStr));
                output.setSpan(foregroundColorSpan, startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
            }
        }
        if (!TextUtils.isEmpty(sizeStr)) {
            // Integer.parseInt throws NumberFormatException, a subclass of
            // IllegalArgumentException, so a value like "14sp" is skipped by the catch below.
            try {
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(Integer.parseInt(sizeStr));
                output.setSpan(span, startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private void readAttributes(XMLReader xmlReader) {
        try {
            // Follows parser-internal fields: the element being opened, its attribute set, and
            // that set's backing array and count. Any missing field or type mismatch ends in the
            // catch and leaves attributes unchanged.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);
            for (int i = 0; i < len; i++) {
                // 每个属性占 5 项，+1 取属性名，+4 取属性值
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
        }
    }

}
