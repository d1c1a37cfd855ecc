/*
 * Robolectric tests drive the Main activity through its view tree: child 0 of box is the title,
 * child 1 is the input field, and every child from index 2 on is a button found by its label text.
 * Each test starts Main from an intent that must resolve to Main, optionally fills the input,
 * clicks a button by label, and then checks the clipboard, the started intents, the toasts or the
 * finishing state. Locale qualifiers set within a test apply to the activities it starts
 * afterwards.
 */
package cat.urysoft.legacy.clipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Used both to resolve intents in start and to shadow the application when activity checking
     * is switched on.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Starts Main as the launcher does, from the intent that the manifest declares. */
    Main start() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    Main start(Intent intent) {
        // Resolving through the package manager first means the test fails if the manifest routes
        // the launcher or ACTION_SEND intent to any activity other than Main.
        assertEquals(Main.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() drives the activity through create, start and resume, so box is filled before
        // any test reads it.
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    EditText input(Main main) {
        // The cast assumes the input field sits at index 1; moving it in the layout breaks every
        // helper below.
        return (EditText) main.box.getChildAt(1);
    }

    List<String> labels(Main main) {
        List<String> labels = new ArrayList<>();
        // Starts at index 2 to skip the title and the input, and casts each remaining child to
        // Button.
        for (int i = 2; i < main.box.getChildCount(); i++) labels.add(((Button) main.box.getChildAt(i)).getText().toString());
        return labels;
    }

    void click(Main main, String label) {
        // The label's position in the list plus 2 gives its child index; an absent label yields -1
        // and so clicks child 1, the input field.
        main.box.getChildAt(2 + labels(main).indexOf(label)).performClick();
    }

    @Test
    public void launch() {
        Main main = start();
        TextView title = (TextView) main.box.getChildAt(0);
        assertEquals("  Clipper", title.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable.
        assertNotNull(title.getCompoundDrawables()[0]);
        assertEquals("Paste or share text here", input(main).getHint().toString());
        assertEquals("", input(main).getText().toString());
        // The order matters as well as the text, because click maps a label's position to a child
        // index.
        assertEquals(List.of("Paste", "Copy", "Share", "Search web", "abc → ABC", "ABC → abc", "Close"), labels(main));
    }

    @Test
    public void labelsFollowLanguage() {
        RuntimeEnvironment.setQualifiers("es");
        // Each start after setQualifiers builds a fresh activity, so its labels come from the
        // newly selected resources.
        assertEquals(List.of("Pegar", "Copiar", "Compartir", "Buscar en la web", "abc → ABC", "ABC → abc", "Cerrar"), labels(start()));
        RuntimeEnvironment.setQualifiers("ca");
        Main main = start();
        assertEquals("Enganxa o comparteix text aquí", input(main).getHint().toString());
        assertEquals(List.of("Enganxa", "Copia", "Comparteix", "Cerca al web", "abc → ABC", "ABC → abc", "Tanca"), labels(main));
        RuntimeEnvironment.setQualifiers("fr");
        // With "fr" the labels fall back to the default English text.
        assertEquals("Paste", labels(start()).get(0));
    }

    @Test
    public void sharedTextFillsInput() {
        Main main = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        assertEquals("hello", input(main).getText().toString());
    }

    @Test
    public void pasteTakesFirstClipItem() {
        Main main = start();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // The clipboard starts empty, so this first Paste must leave "kept" in place.
        input(main).setText("kept");
        click(main, "Paste");
        assertEquals("kept", input(main).getText().toString());
        // The clip holds two items, and only the first, "first", should reach the input.
        ClipData data = ClipData.newPlainText("x", "first");
        data.addItem(new ClipData.Item("second"));
        clipboard.setPrimaryClip(data);
        click(main, "Paste");
        assertEquals("first", input(main).getText().toString());
    }

    @Test
    public void copyPutsTextOnClipboardAndCloses() {
        Main main = start();
        input(main).setText("copied");
        click(main, "Copy");
        assertEquals("copied", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // Copy both sets the primary clip and finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareStartsChooserWithText() {
        Main main = start();
        input(main).setText("shared");
        click(main, "Share");
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent is read once.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("shared", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void searchWebStartsSearchOrSaysUnavailable() {
        Main main = start();
        input(main).setText("query text");
        click(main, "Search web");
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("query text", search.getStringExtra("query"));
        // From here on, starting an intent that no activity handles throws, and Main is expected
        // to answer with the "Unavailable" toast.
        shadowOf(app).checkActivities(true);
        click(main, "Search web");
        assertEquals("Unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caseButtons() {
        Main main = start();
        input(main).setText("MiXed Case");
        click(main, "abc → ABC");
        assertEquals("MIXED CASE", input(main).getText().toString());
        click(main, "ABC → abc");
        assertEquals("mixed case", input(main).getText().toString());
    }

    @Test
    public void closeFinishes() {
        Main main = start();
        click(main, "Close");
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionResultToastsOnlyWhenGranted() {
        Main main = start();
        // A denied result must show no toast, which is why the latest toast is still null here.
        main.onRequestPermissionsResult(44, new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(44, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted. Tap again.", ShadowToast.getTextOfLatestToast());
    }
}
