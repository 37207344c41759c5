// Editor page script: RichEditor calls RE.* through evaluateJavascript, and the page reports
// back through the "RichEditor" Java object (onHtml with the body's HTML after each change,
// onState with the decoration names at the caret after each selection change).
var RE = {};

RE.last = null;

RE.changed = function() {
    var html = document.body.innerHTML;
    if (html !== RE.last) {
        RE.last = html;
        RichEditor.onHtml(html);
    }
};

RE.state = function() {
    var types = [];
    if (document.queryCommandState('bold')) types.push('BOLD');
    if (document.queryCommandState('justifyCenter')) types.push('JUSTIFYCENTER');
    if (document.queryCommandState('justifyRight')) types.push('JUSTIFYRIGHT');
    RichEditor.onState(types.join(','));
};

RE.exec = function(command, value) {
    document.execCommand(command, false, value);
    RE.changed();
};

RE.setHtml = function(html) {
    document.body.innerHTML = html;
    RE.last = document.body.innerHTML;
};

RE.setStyle = function(name, value) {
    document.body.style[name] = value;
};

RE.setPlaceholder = function(text) {
    document.body.setAttribute('placeholder', text);
};

RE.setInputEnabled = function(enabled) {
    document.body.contentEditable = String(enabled);
};

// Puts the caret at the end of the body when the selection is not inside it.
RE.caretInBody = function() {
    var sel = window.getSelection();
    if (sel.rangeCount > 0 && document.body.contains(sel.getRangeAt(0).commonAncestorContainer)) {
        return;
    }
    var range = document.createRange();
    range.selectNodeContents(document.body);
    range.collapse(false);
    sel.removeAllRanges();
    sel.addRange(range);
};

RE.focus = function() {
    document.body.focus();
    RE.caretInBody();
};

RE.insertHTML = function(html) {
    RE.focus();
    RE.exec('insertHTML', html);
};

document.addEventListener('DOMContentLoaded', function() {
    document.body.addEventListener('input', RE.changed);
    document.addEventListener('selectionchange', RE.state);
});
