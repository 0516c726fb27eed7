/*
 * Ocean-based Metal theme in which menu accelerator text is drawn black instead of the theme's
 * default colour.
 */
package elvimex;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.OceanTheme;

public class CustomTheme extends OceanTheme {

    private static final ColorUIResource accelerator = new ColorUIResource(0x000000);

    protected ColorUIResource getAccelerator() {
        return accelerator;
    }

    @Override
    public ColorUIResource getAcceleratorForeground() {
        return getAccelerator();
    }
}
