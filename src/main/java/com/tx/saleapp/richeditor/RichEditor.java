/*
 * Every command becomes a JavaScript call whose arguments are quoted with JSONObject.quote. It
 * goes through exec, which runs it at once or queues it in pending until onPageFinished replays
 * the queue in call order. Page calls come through Callback and are posted to the main thread.
 * onHtml feeds setContents, and onState is parsed into Type values for the decoration listener.
 */
package com.tx.saleapp.richeditor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑器: a WebView showing assets/editor.html, a contenteditable body driven by
 * assets/editor.js. Commands go to the page as JavaScript; the page reports the HTML after each
 * change and the decoration at the caret after each selection change.
 * A copy of the HTML is kept here, set by setHtml, the inserts and every report, so getHtml()
 * answers at once.
 */
public class RichEditor extends WebView {

    /**
     * Decorations the page reports at the caret. Plain left-aligned text reports none.
     */
    public enum Type {
        /**
         * The state string may name only these constants, because Type.valueOf throws
         * IllegalArgumentException for any other name. An empty state gives an empty list.
         */
        BOLD,
        JUSTIFYCENTER,
        JUSTIFYRIGHT
    }

    public interface OnTextChangeListener {
        /**
         * Receives the HTML copy, or null when the editor is empty.
         */
        void onTextChange(String html);
    }

    public interface OnDecorationStateListener {
        /**
         * text is the raw comma list the page sent and types is the same list parsed, e.g.
         * "BOLD,JUSTIFYCENTER" gives [BOLD, JUSTIFYCENTER].
         */
        void onStateChangeListener(String text, List<Type> types);
    }

    /**
     * The poster every inserted video carries in the editor. The screens replace it with
     * controls="controls" in the HTML they preview and publish.
     */
    private static final String VIDEO_POSTER = "http://media-bucket.example/sales/image/20200401154353715.jpg";

    /**
     * Written only by setContents, so it holds null or a non-empty string, never "".
     */
    private String mContents;
    /**
     * Stays false until the first onPageFinished. Until then exec queues scripts in pending,
     * keeping their call order.
     */
    private boolean isReady = false;
    private List<String> pending = new ArrayList<>();
    private OnTextChangeListener mTextChangeListener;
    private OnDecorationStateListener mDecorationStateListener;

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // Exposes Callback to the page as the global RichEditor; the page's scripts must use that
        // name to reach onHtml and onState.
        addJavascriptInterface(new Callback(), "RichEditor");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Set first so that later exec calls run directly. The queue is then replayed in
                // call order and cleared, so a second onPageFinished does not run it again.
                isReady = true;
                for (String js : pending) {
                    evaluateJavascript(js, null);
                }
                pending.clear();
            }
        });
        loadUrl("file:///android_asset/editor.html");
    }

    /**
     * Calls from the page, on the WebView's bridge thread; each is handed to the main thread.
     */
    private class Callback {

        @JavascriptInterface
        public void onHtml(final String html) {
            // JavascriptInterface methods run on a WebView background thread, so posting moves the
            // update and the listener call to the main thread.
            post(new Runnable() {
                @Override
                public void run() {
                    setContents(html);
                }
            });
        }

        @JavascriptInterface
        public void onState(final String state) {
            post(new Runnable() {
                @Override
                public void run() {
                    List<Type> types = new ArrayList<>();
                    for (String name : TextUtils.split(state, ",")) {
                        types.add(Type.valueOf(name));
                    }
                    if (mDecorationStateListener != null) {
                        mDecorationStateListener.onStateChangeListener(state, types);
                    }
                }
            });
        }
    }

    /**
     * Keeps the copy (null while the editor is empty) and tells the text-change listener.
     */
    private void setContents(String html) {
        mContents = TextUtils.isEmpty(html) ? null : html;
        if (mTextChangeListener != null) {
            mTextChangeListener.onTextChange(mContents);
        }
    }

    /**
     * Runs a script on the page, or keeps it until the page has loaded.
     */
    private void exec(String js) {
        if (isReady) {
            evaluateJavascript(js, null);
        } else {
            pending.add(js);
        }
    }

    private void execCommand(String command, String value) {
        // Builds e.g. RE.exec("fontSize","5"). quote adds the surrounding quotes and escapes
        // quotes and backslashes, so each value stays one string literal.
        exec("RE.exec(" + JSONObject.quote(command) + "," + JSONObject.quote(value) + ")");
    }

    private void insertHtml(String html) {
        // The copy is appended to at once, so getHtml shows the insert before the page reports.
        // The page's next onHtml then replaces it with the real HTML.
        setContents(mContents == null ? html : mContents + html);
        exec("RE.insertHTML(" + JSONObject.quote(html) + ")");
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        mDecorationStateListener = listener;
    }

    public String getHtml() {
        return mContents;
    }

    public void setHtml(String contents) {
        // The copy is set before the script runs, so getHtml returns the new HTML even while the
        // script still waits in pending.
        setContents(contents);
        exec("RE.setHtml(" + JSONObject.quote(contents) + ")");
    }

    public void setEditorFontSize(int px) {
        exec("RE.setStyle('fontSize','" + px + "px')");
    }

    public void setEditorFontColor(int color) {
        // The mask drops the alpha byte, so 0x80FF8800 becomes #FF8800. %06X pads with zeros, so
        // 0xFF0000FF becomes #0000FF.
        exec("RE.setStyle('color','" + String.format("#%06X", 0xFFFFFF & color) + "')");
    }

    /**
     * The padding goes to the page's body, in CSS pixels.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // super.setPadding is never called, so the View's own padding is left unchanged. CSS takes
        // top, right, bottom, left, so setPadding(10, 20, 30, 40) sends "20px 30px 40px 10px".
        exec("RE.setStyle('padding','" + top + "px " + right + "px " + bottom + "px " + left + "px')");
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder(" + JSONObject.quote(placeholder) + ")");
    }

    public void setInputEnabled(boolean inputEnabled) {
        exec("RE.setInputEnabled(" + inputEnabled + ")");
    }

    public void focusEditor() {
        requestFocus();
        exec("RE.focus()");
    }

    public void setBold() {
        execCommand("bold", null);
    }

    /**
     * Size 1 to 7 of the HTML font element, for the text typed next or the selection.
     */
    public void setFontSize(int size) {
        execCommand("fontSize", String.valueOf(size));
    }

    public void setAlignLeft() {
        execCommand("justifyLeft", null);
    }

    public void setAlignCenter() {
        execCommand("justifyCenter", null);
    }

    public void setAlignRight() {
        execCommand("justifyRight", null);
    }

    public void undo() {
        execCommand("undo", null);
    }

    public void redo() {
        execCommand("redo", null);
    }

    public void insertImage(String url, String alt) {
        // htmlEncode turns quotes, ampersands and angle brackets into entities, so url and alt
        // stay inside their attributes. The trailing br leaves a line after the image.
        insertHtml("<img src=\"" + TextUtils.htmlEncode(url) + "\" alt=\"" + TextUtils.htmlEncode(alt) + "\" width=\"100%\"><br>");
    }

    public void insertvideo(String url) {
        // Every video gets the same VIDEO_POSTER and no controls attribute.
        insertHtml("<video src=\"" + TextUtils.htmlEncode(url) + "\" poster=\"" + VIDEO_POSTER + "\" width=\"100%\"></video><br>");
    }

    public void insertaudio(String url) {
        insertHtml("<audio src=\"" + TextUtils.htmlEncode(url) + "\" controls=\"controls\"></audio><br>");
    }
}
