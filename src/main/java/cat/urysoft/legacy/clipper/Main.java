/*
 * A single screen that lets the user edit a piece of text and then paste it from the clipboard,
 * copy it back, share it, search the web for it, change its case or close. Its labels follow the
 * device language. onCreate builds a scrolling vertical layout and assigns it to box, then calls
 * main. The text, input and button helpers all append to box, so box must be set before they run,
 * and the order of calls in main is the order on screen. Text received through a share intent
 * fills the input box when the screen opens.
 */
package cat.urysoft.legacy.clipper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class Main extends Activity {

    SharedPreferences prefs;
    LinearLayout box;
    int accent = Color.parseColor("#343941");

    /**
     * Picks by the default locale's language code alone, ignoring region, so es-MX still gets
     * Spanish; any other language, such as fr, gets the English string.
     */
    String tr(String es, String ca, String en) {
        String language = Locale.getDefault().getLanguage();
        return language.equals("es") ? es : language.equals("ca") ? ca : en;
    }

    /**
     * Scales density-independent units to pixels and rounds, e.g. 18 at density 2.75 gives 49.5,
     * which rounds to 50.
     */
    int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    void msg(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Any exception from startActivity, such as no app handling the intent, becomes a toast
     * instead of a crash.
     */
    void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception ex) {
            msg(tr("No disponible", "No disponible", "Unavailable"));
        }
    }

    void share(String text) {
        // The chooser has a null title, so the system shows its default one.
        open(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null));
    }

    void copy(String text) {
        getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("Clipper", text));
    }

    /**
     * Each helper appends its view to box immediately and returns it so the caller can style it
     * further.
     */
    TextView text(String value) {
        TextView view = new TextView(this);
        view.setTextSize(17); view.setTextColor(0xFF263341); view.setText(value);
        view.setPadding(0, dp(9), 0, dp(9)); box.addView(view); return view;
    }

    EditText input(String hint) {
        EditText view = new EditText(this);
        view.setHint(hint); view.setTextSize(19); view.setMinHeight(dp(54));
        box.addView(view); return view;
    }

    Button button(String label, Runnable command) {
        Button button = new Button(this);
        button.setAllCaps(false); button.setTextSize(17); button.setTextColor(Color.WHITE); button.setText(label);
        button.setOnClickListener(v -> command.run());
        GradientDrawable background = new GradientDrawable();
        background.setColor(accent); background.setCornerRadius(dp(9)); button.setBackground(background);
        // Each button spans the full width and fits its text height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); params.topMargin = dp(9);
        button.setMinHeight(dp(52)); button.setPadding(dp(10), dp(10), dp(10), dp(10));
        box.addView(button, params); return button;
    }

    void pick(String type, boolean multiple) {
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(type).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), 11);
    }

    boolean permission(String name) {
        if (checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) return true;
        requestPermissions(new String[]{name}, 44); return false;
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] names, int[] results) {
        super.onRequestPermissionsResult(code, names, results);
        // Only the first result is checked, and the blocked action is not retried, so the user is
        // asked to tap again.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
            msg(tr("Permiso concedido. Pulsa de nuevo.", "Permís concedit. Torna a prémer.", "Permission granted. Tap again."));
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        prefs = getSharedPreferences("local", MODE_PRIVATE);
        ScrollView scroll = new ScrollView(this); scroll.setFillViewport(true); scroll.setBackgroundColor(0xFFF5F7FB);
        box = new LinearLayout(this); box.setOrientation(LinearLayout.VERTICAL); scroll.addView(box);
        // Pads the scroll view by the system bar insets so content is not drawn under the bars;
        // the insets are passed on unchanged.
        scroll.setOnApplyWindowInsetsListener((v, i) -> {
            v.setPadding(i.getSystemWindowInsetLeft(), i.getSystemWindowInsetTop(), i.getSystemWindowInsetRight(), i.getSystemWindowInsetBottom());
            return i;
        });
        box.setPadding(dp(18), dp(18), dp(18), dp(32)); setContentView(scroll);
        // The leading spaces keep the title text away from the icon.
        TextView title = text("  Clipper"); title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // setCompoundDrawables draws the icon at exactly these bounds, which fixes it at 42 dp
        // regardless of its intrinsic size.
        Drawable icon = getDrawable(R.drawable.icon); icon.setBounds(0, 0, dp(42), dp(42));
        title.setCompoundDrawables(icon, null, null, null);
        title.setGravity(android.view.Gravity.CENTER_VERTICAL);
        title.setTextSize(26); title.setTypeface(Typeface.DEFAULT_BOLD); title.setTextColor(accent);
        main();
    }

    void main() {
        EditText input = input(tr("Pega o comparte texto aquí", "Enganxa o comparteix text aquí", "Paste or share text here"));
        input.setMinLines(4);
        // Only a share launch prefills the box; an ordinary launch leaves it empty.
        if (Intent.ACTION_SEND.equals(getIntent().getAction()))
            input.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        button(tr("Pegar", "Enganxa", "Paste"), () -> {
            ClipData data = getSystemService(ClipboardManager.class).getPrimaryClip();
            // Takes only the first clip item; an empty or missing clip leaves the input unchanged.
            if (data != null && data.getItemCount() > 0) input.setText(data.getItemAt(0).getText());
        });
        // The screen closes right after copying.
        button(tr("Copiar", "Copia", "Copy"), () -> { copy(input.getText().toString()); finish(); });
        button(tr("Compartir", "Comparteix", "Share"), () -> share(input.getText().toString()));
        button(tr("Buscar en la web", "Cerca al web", "Search web"), () ->
                open(new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", input.getText().toString())));
        // Case conversion follows the default locale's rules.
        button("abc → ABC", () -> input.setText(input.getText().toString().toUpperCase()));
        button("ABC → abc", () -> input.setText(input.getText().toString().toLowerCase()));
        button(tr("Cerrar", "Tanca", "Close"), this::finish);
    }
}
