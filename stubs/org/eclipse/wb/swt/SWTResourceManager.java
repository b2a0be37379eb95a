// Stand-in for the WindowBuilder SWTResourceManager that the designer-generated UI code calls;
// no registry serves it. Only the members the monitor calls.
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Fonts are made once per name, height and style and kept for the life of the display.
 */
public class SWTResourceManager {
    private static Map<String, Font> sFontMap = new HashMap<String, Font>();

    public static Color getColor(int systemColorID) {
        return Display.getCurrent().getSystemColor(systemColorID);
    }

    public static Font getFont(String name, int height, int style) {
        String fontName = name + '|' + height + '|' + style;
        Font font = sFontMap.get(fontName);
        if (font == null) {
            font = new Font(Display.getCurrent(), new FontData(name, height, style));
            sFontMap.put(fontName, font);
        }
        return font;
    }
}
