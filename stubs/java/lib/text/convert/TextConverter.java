package lib.text.convert;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Stand-in for the text converter the app was compiled against, handing on to opencc4j:
 * convert turns simplified Chinese into traditional, convertBack traditional into simplified.
 */
public class TextConverter {
    private static TextConverter instance;

    public static synchronized TextConverter getInstance() {
        if (instance == null) {
            instance = new TextConverter();
        }
        return instance;
    }

    public String convert(String text) {
        return ZhConverterUtil.toTraditional(text);
    }

    public String convertBack(String text) {
        return ZhConverterUtil.toSimple(text);
    }
}
