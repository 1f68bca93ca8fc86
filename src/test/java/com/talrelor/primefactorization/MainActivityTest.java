/*
 * Robolectric tests drive MainActivity only through its views. Each test types numbers into the
 * edit field and fires the keyboard's done action, then reads the list's cards, dialogs, snackbar
 * text and clipboard. Cards are addressed by adapter position, with the newest entry expected at
 * position 0. Persistence tests tear down one activity and launch a new one, so results must come
 * back from stored history rather than from the old instance.
 */
package com.talrelor.primefactorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so views, toolbar and menu
     * exist before a test touches them.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each number replaces the field text and fires IME_ACTION_DONE, as the keyboard's done key
     * would. The main looper is idled once after all entries, so work posted by every entry has
     * run before any assertion.
     */
    private void type(MainActivity activity, String... numbers) {
        EditText editText = activity.findViewById(R.id.editText);
        for (String number : numbers) {
            editText.setText(number);
            editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so tests
     * only ask for low positions such as 0 and 1.
     */
    private View card(MainActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String clip(MainActivity activity) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Idling first lets a snackbar shown through posted work reach the layout before its message
     * view is read.
     */
    private String snackbar(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity.findViewById(R.id.coordinatorLayout), android.support.design.R.id.snackbar_text);
    }

    /**
     * Clicking a card is expected to open a dialog, and its message is read from the most recently
     * shown one.
     */
    private String divisors(MainActivity activity, int position) {
        card(activity, position).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void startShowsToolbarAndEmptyList() {
        MainActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Prime Factorization", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void factorizeAddsNewestCardOnTopAndClearsField() {
        MainActivity activity = launch();
        type(activity, "12", "97");
        assertEquals("97", text(card(activity, 0), R.id.titleView));
        assertEquals("Prime number", text(card(activity, 0), R.id.subTitleView));
        assertEquals("12", text(card(activity, 1), R.id.titleView));
        // The subtitle is checked as Spanned. Its plain text "=22×3" carries one SuperscriptSpan
        // starting at index 2, so the second "2" is a raised exponent: "=" sits at index 0, the
        // base 2 at index 1 and the exponent at index 2.
        Spanned subTitle = (Spanned) ((TextView) card(activity, 1).findViewById(R.id.subTitleView)).getText();
        assertEquals("=22×3", subTitle.toString());
        SuperscriptSpan[] spans = subTitle.getSpans(0, subTitle.length(), SuperscriptSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, subTitle.getSpanStart(spans[0]));
        assertEquals("", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void emptyFieldAddsNothingAndOneAsksForMore() {
        MainActivity activity = launch();
        // An empty field must add no card, while "1" must show a snackbar, add nothing and still
        // clear the field.
        type(activity, "");
        assertEquals(0, list(activity).getAdapter().getItemCount());
        type(activity, "1");
        assertEquals("Enter a number greater than 1", snackbar(activity));
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals("", ((EditText) activity.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void factorizationKeepsPowersAndFactorAboveSquareRoot() {
        MainActivity activity = launch();
        type(activity, "194", "360");
        // 360 = 2^3×3^2×5 is shown with raised exponents. 194 = 2×97 keeps 97 even though it lies
        // above √194 ≈ 13.9, so a leftover factor after the small divisors must be listed.
        assertEquals("=23×32×5", text(card(activity, 0), R.id.subTitleView));
        assertEquals("=2×97", text(card(activity, 1), R.id.subTitleView));
        // 2147483659 = 2^31+11 and 2147483693 = 2^31+45 both exceed Integer.MAX_VALUE. Their
        // product, 2^62 + 56·2^31 + 495 = 4611686138686472687, only fits in a long, so factors
        // must be handled as longs.
        type(activity, "4611686138686472687");
        assertEquals("=2147483659×2147483693", text(card(activity, 0), R.id.subTitleView));
    }

    @Test
    public void tapShowsDivisorsAndCopiesThem() {
        MainActivity activity = launch();
        type(activity, "36");
        // 36 = 2^2×3^2 has (2+1)(2+1) = 9 divisors, listed in ascending order and joined by ", ".
        // The neutral button must copy exactly that text.
        assertEquals("1, 2, 3, 4, 6, 9, 12, 18, 36", divisors(activity, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1, 2, 3, 4, 6, 9, 12, 18, 36", clip(activity));
    }

    @Test
    public void divisorsOfPrime() {
        MainActivity activity = launch();
        type(activity, "97");
        assertEquals("1, 97", divisors(activity, 0));
        // Stored history is seeded by writing the preference files directly, so a very large value
        // appears as a card after relaunch without being typed.
        activity.getSharedPreferences("number", Context.MODE_PRIVATE).edit().putInt("size", 0).putString("0", "9223372036854775783").commit();
        activity.getSharedPreferences("result", Context.MODE_PRIVATE).edit().putString("0", "prn").commit();
        activity = launch();
        long start = System.currentTimeMillis();
        assertEquals("1, 9223372036854775783", divisors(activity, 0));
        // 9223372036854775783 is Long.MAX_VALUE − 24. Listing its divisors must finish within 5000
        // ms, which rules out testing every number up to it.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void longPressCopiesResult() {
        MainActivity activity = launch();
        type(activity, "97", "12");
        card(activity, 0).performLongClick();
        // Copied text writes exponents with ^ instead of superscript and joins title and subtitle
        // with "=". A prime copies as "97=Prime number".
        assertEquals("12=2^2×3", clip(activity));
        assertEquals("Copied to clipboard", snackbar(activity));
        card(activity, 1).performLongClick();
        assertEquals("97=Prime number", clip(activity));
    }

    @Test
    public void helpMenuShowsHelp() {
        MainActivity activity = launch();
        // The activity shadow's clickMenuItem delivers the item with this id to the activity's
        // options-item handling.
        shadowOf(activity).clickMenuItem(R.id.help);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.help), text(dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void clearHistoryEmptiesList() {
        MainActivity activity = launch();
        type(activity, "12", "15");
        shadowOf(activity).clickMenuItem(R.id.clear_history);
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void historyKeptAfterStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        type(controller.get(), "12", "97");
        // After a full pause, stop and destroy, the new activity shares no instance state, so
        // these cards can only come from stored history.
        controller.pause().stop().destroy();
        MainActivity activity = launch();
        assertEquals("97", text(card(activity, 0), R.id.titleView));
        assertEquals("12", text(card(activity, 1), R.id.titleView));
        assertEquals("=22×3", text(card(activity, 1), R.id.subTitleView));
    }

    @Test
    public void historyKeepsFiftyNewest() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // This enters 51 numbers, 2 through 52. Only the 50 newest may survive a relaunch, with 52
        // on top.
        for (int i = 2; i <= 52; i++) {
            type(controller.get(), Integer.toString(i));
        }
        controller.pause().stop().destroy();
        MainActivity activity = launch();
        assertEquals(50, list(activity).getAdapter().getItemCount());
        assertEquals("52", text(card(activity, 0), R.id.titleView));
    }

    @Test
    public void recreateKeepsList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        type(controller.get(), "12", "97");
        controller.recreate();
        // Idling after recreate lets the new instance finish posted layout work before its cards
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("97", text(card(controller.get(), 0), R.id.titleView));
        assertEquals("12", text(card(controller.get(), 1), R.id.titleView));
    }
}
