/*
 * Drives ColorPickerWindow through Robolectric. The window opens with a colour byte whose swatch
 * starts selected. Tapping another swatch and then the forward button returns RESULT_OK with that
 * colour's byte and label, while the return button finishes with no result. The open helper waits
 * on the main looper until the yellow swatch is selected, before any test touches the swatches.
 */
package cn.lorvebex.dfusionlibrary.ui.window.color;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.lorvebex.dfusionlibrary.R;
import cn.lorvebex.tinnitussoundtherapy.AppSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 颜色选择窗口；底部窗口的取消 */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerWindowTest {

    /** 黄色已选，点紫色后确定返回代码和中文 */
    @Test
    public void pickAColour() {
        // Byte 3 is the code that open waits to see on the yellow swatch.
        ColorPickerWindow window = open((byte) 3);
        View container = window.findViewById(R.id.window_bottom_container);
        // The container's bottom edge equals its parent's height, so nothing sits below it.
        assertEquals(((View) container.getParent()).getHeight(), container.getBottom());   // 贴在底部
        assertEquals("选择颜色", ((TextView) window.findViewById(R.id.window_bottom_title)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.view_yellow).getVisibility());

        window.findViewById(R.id.imgbtn_color_purple).performClick();
        assertTrue(window.findViewById(R.id.imgbtn_color_purple).isSelected());
        window.findViewById(R.id.window_bottom_forward).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(window).getResultCode());
        // Purple comes back as byte 7, read as a Serializable extra, with its Chinese label in a
        // separate extra.
        assertEquals((byte) 7, shadowOf(window).getResultIntent().getSerializableExtra(ColorPickerWindow.RESULT_INTENT_COLOR_SELECTED));
        assertEquals("紫色", shadowOf(window).getResultIntent().getStringExtra(ColorPickerWindow.RESULT_INTENT_COLOR_SELECTED_LABEL));
    }

    /** 取消：关闭，不返回结果 */
    @Test
    public void cancelReturnsNothing() {
        ColorPickerWindow window = open((byte) 3);
        // Selecting purple first shows that a selection alone sets no result; only the forward
        // button does.
        window.findViewById(R.id.imgbtn_color_purple).performClick();
        window.findViewById(R.id.window_bottom_return).performClick();
        assertTrue(window.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(window).getResultCode());
        // A cancelled window must leave no result intent at all, not an empty one.
        assertNull(shadowOf(window).getResultIntent());
    }

    private static ColorPickerWindow open(byte colour) {
        ColorPickerWindow window = Robolectric.buildActivity(ColorPickerWindow.class,
                ColorPickerWindow.createIntent(RuntimeEnvironment.getApplication(), colour)).setup().get();
        AppSupport.idleUntil("the colours set", () -> window.findViewById(R.id.imgbtn_color_yellow).isSelected());
        return window;
    }
}
