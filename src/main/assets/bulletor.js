/*
 * The script of the editor's and the preview's pages. The Android side drives a page through the
 * Bulletor and Editor commands (ablack13/bulletor/android/commands) and document.execCommand; the
 * page answers through the bridges its web view registers, JSInterfaceInitCallback and
 * JSInterfaceActionCallback. The editor's page has a title field, the preview's page has none.
 */
var title, content, changed = false, autoSaveTimer = null, scrollLocked = false, marks = [];
var AUTOSAVE_MS = 30000;

window.onload = function () {
    title = document.getElementById('title');
    content = document.getElementById('content');
    content.addEventListener('click', onClick);
    window.addEventListener('scroll', function () {
        if (!scrollLocked) JSInterfaceActionCallback.onTopScrollChanged(Math.round(window.scrollY));
    });
    if (title) {
        title.addEventListener('input', onChange);
        content.addEventListener('input', onChange);
        document.addEventListener('selectionchange', reportStyles);
    } else {
        content.addEventListener('dblclick', onDoubleClick);
        content.addEventListener('contextmenu', onLongClick);
    }
    JSInterfaceInitCallback.onEditorLoaded();
};

var Bulletor = {
    setTitle: function (text, hint) {
        title.value = text;
        title.placeholder = hint;
        JSInterfaceActionCallback.onTitleLoaded();
    },
    // The editor sends (html, topScroll); the preview (html, topMargin, topScroll, toHighlight,
    // isDarkTheme), toHighlight being a JSON array of the words to mark or null.
    setContent: function (html, topScroll) {
        content.innerHTML = html;
        changed = false;
        if (arguments.length > 2) {
            Bulletor.setTopMargin(arguments[1]);
            topScroll = arguments[2];
            if (arguments[3]) JSInterfaceActionCallback.onMarkHighLight(mark(JSON.parse(arguments[3])));
        }
        Bulletor.setTopScroll(topScroll);
        JSInterfaceActionCallback.onContentLoaded();
    },
    clearContent: function () {
        content.innerHTML = '';
    },
    saveContent: function () {
        changed = false;
        JSInterfaceActionCallback.onContent(title.value, shortText(), content.innerHTML, images());
    },
    autoSave: function (enabled) {
        clearInterval(autoSaveTimer);
        autoSaveTimer = enabled ? setInterval(function () { autoSave('onAutosaveContent'); }, AUTOSAVE_MS) : null;
    },
    aggressiveSave: function () {
        autoSave('onAggresiveAutosaveContent');
    },
    getOuterHtml: function () {
        JSInterfaceActionCallback.onGetOuterHtml(document.documentElement.outerHTML);
    },
    setTopScroll: function (top) {
        window.scrollTo(0, top);
    },
    setTopMargin: function (px) {
        document.body.style.paddingTop = px + 'px';
    },
    lockScrollNotify: function (locked) {
        scrollLocked = locked;
    },
    // One column: the text is wrapped again to the width that the zoom leaves visible.
    onScaleChanged: function () {
        content.style.width = window.innerWidth + 'px';
    },
    toDefaultScale: function () {
        var viewport = document.querySelector('meta[name=viewport]');
        content.style.width = '';
        viewport.setAttribute('content', 'width=device-width, initial-scale=1, maximum-scale=1');
        setTimeout(function () { viewport.setAttribute('content', 'width=device-width, initial-scale=1'); }, 0);
    },
    // Through the page's style, so that the note's HTML stays as it is.
    resizeImages: function () {
        document.body.classList.toggle('fit-images', JSInterfaceActionCallback.isScaleImagesAvailable());
    },
    styleJustify: function (name) {
        document.execCommand(name, false, null);
    },
    setFont: function (family) {
        document.execCommand('fontName', false, family.replace(/;$/, ''));
    },
    setFontSize: function (size) {
        document.execCommand('fontSize', false, '7');
        each(content.querySelectorAll('font[size="7"]'), function (font) {
            font.removeAttribute('size');
            font.style.fontSize = size;
        });
    },
    // A bulleted list whose items are ticked by tapping their box (see onClick).
    toggleCheckboxList: function () {
        var list = listAtCaret();
        if (list && list.className === 'checklist') {
            document.execCommand('insertUnorderedList', false, null);
            return;
        }
        if (!list || list.tagName !== 'UL') document.execCommand('insertUnorderedList', false, null);
        list = listAtCaret();
        if (list) {
            list.className = 'checklist';
            onChange();
        }
    },
    markerHighlight: function (text) {
        JSInterfaceActionCallback.onMarkHighLight(mark(text ? [text] : []));
    },
    markerMoveToElement: function (position) {
        each(marks, function (m, i) { m.className = i === position ? 'current' : ''; });
        if (marks[position]) marks[position].scrollIntoView({block: 'center'});
    }
};

var Editor = {
    insertNewImage: function (path) {
        content.focus();
        document.execCommand('insertHTML', false, '<img src="' + path.replace(/"/g, '&quot;') + '">');
        JSInterfaceActionCallback.onAfterImageInsert();
    },
    replaceImageSrc: function (path, newPath) {
        each(imagesAt(path), function (img) { img.setAttribute('src', 'file://' + newPath.replace('file://', '')); });
        onChange();
    },
    deleteImage: function (path) {
        each(imagesAt(path), function (img) { img.parentNode.removeChild(img); });
        onChange();
    },
    pasteText: function (html) {
        content.focus();
        document.execCommand('insertHTML', false, html);
        JSInterfaceActionCallback.onAfterPaste();
    }
};

function each(list, f) {
    Array.prototype.forEach.call(list, f);
}

function images() {
    return Array.prototype.map.call(content.querySelectorAll('img'), function (img) { return img.getAttribute('src'); });
}

function imagesAt(path) {
    return Array.prototype.filter.call(content.querySelectorAll('img'), function (img) {
        return img.getAttribute('src').replace('file://', '') === path.replace('file://', '');
    });
}

function shortText() {
    return content.innerText.replace(/\s+/g, ' ').trim();
}

function onChange() {
    changed = true;
    JSInterfaceActionCallback.onNoteContentChanged();
}

// Only a changed note is saved, and only while the editor's autosave is on.
function autoSave(answer) {
    if (changed && JSInterfaceActionCallback.isAutosaveOptionEnabled()) {
        changed = false;
        JSInterfaceActionCallback[answer](title.value, shortText(), content.innerHTML, images());
    }
}

function onClick(e) {
    var el = e.target, link = el.closest('a'), field = el.closest('.nn_field_action');
    if (el.tagName === 'LI' && el.parentNode.className === 'checklist'
            && e.offsetX < parseFloat(getComputedStyle(el).paddingLeft)) {
        el.classList.toggle('checked');
        if (title) onChange(); else JSInterfaceActionCallback.onSaveContent(unmarked());
    } else if (el.tagName === 'IMG') {
        JSInterfaceActionCallback.onImageClickPreview(el.getAttribute('src'), images());
    } else if (!title && field) {
        JSInterfaceActionCallback.onCardFieldClick(field.id, field.textContent);
    } else if (!title && link) {
        e.preventDefault();
        JSInterfaceActionCallback.onLinkClick(link.href);
    }
}

// The tapped element's tag and its index among the note's elements of that tag.
function onDoubleClick(e) {
    var tag = e.target.tagName;
    JSInterfaceActionCallback.onDoubleClick(tag, Array.prototype.indexOf.call(content.getElementsByTagName(tag), e.target));
}

function onLongClick(e) {
    var link = e.target.closest('a');
    if (link) {
        e.preventDefault();
        JSInterfaceActionCallback.onLinkLockClick(link.href);
    }
}

function listAtCaret() {
    var node = window.getSelection().anchorNode;
    node = node && node.nodeType !== 1 ? node.parentNode : node;
    return node && content.contains(node) ? node.closest('ul, ol') : null;
}

function hex(color) {
    return '#' + (color.match(/\d+/g) || [0, 0, 0]).slice(0, 3).map(function (n) {
        return ('0' + Number(n).toString(16)).slice(-2);
    }).join('');
}

// Tells the format panel the style at the caret.
function reportStyles() {
    var node = window.getSelection().anchorNode, page = JSInterfaceActionCallback;
    if (!node || !content.contains(node)) return;
    var state = function (name) { return document.queryCommandState(name); };
    page.onStyleBoldChanged(state('bold'));
    page.onStyleItalicChanged(state('italic'));
    page.onStyleUnderlineChanged(state('underline'));
    page.onStyleStrikeChanged(state('strikeThrough'));
    page.onStyleNumberedListChanged(state('insertOrderedList'));
    page.onStyleBulletedListChanged(state('insertUnorderedList'));
    page.onStyleJustifyLeftChanged(state('justifyLeft'));
    page.onStyleJustifyCenterChanged(state('justifyCenter'));
    page.onStyleJustifyRightChanged(state('justifyRight'));
    page.onStyleTypefaceChanged(document.queryCommandValue('fontName'));
    var px = parseFloat(getComputedStyle(node.nodeType === 1 ? node : node.parentNode).fontSize);
    page.onStyleFontSizeChanged(Math.round(px * 0.75) + 'pt');
    page.onStyleForeColorChanged(hex(document.queryCommandValue('foreColor')));
    page.onStyleBackColorChanged(hex(document.queryCommandValue('backColor')));
}

// Marks every match of the words in the note, and returns the matched texts in page order.
function mark(words) {
    each(marks, function (m) { m.outerHTML = m.innerHTML; });
    content.normalize();
    marks = [];
    words = words.filter(Boolean).map(function (w) { return w.replace(/[.*+?^${}()|[\]\\]/g, '\\$&'); });
    if (!words.length) return [];
    var re = new RegExp(words.join('|'), 'gi'), walker = document.createTreeWalker(content, NodeFilter.SHOW_TEXT), nodes = [];
    while (walker.nextNode()) nodes.push(walker.currentNode);
    nodes.forEach(function (node) {
        var text = node.nodeValue, last = 0, found, parts = document.createDocumentFragment();
        while ((found = re.exec(text))) {
            parts.appendChild(document.createTextNode(text.slice(last, found.index)));
            marks.push(parts.appendChild(document.createElement('mark')));
            marks[marks.length - 1].textContent = found[0];
            last = re.lastIndex;
        }
        if (last) {
            parts.appendChild(document.createTextNode(text.slice(last)));
            node.parentNode.replaceChild(parts, node);
        }
    });
    return marks.map(function (m) { return m.textContent; });
}

// The note's HTML without the search marks.
function unmarked() {
    var copy = content.cloneNode(true);
    each(copy.querySelectorAll('mark'), function (m) { m.outerHTML = m.innerHTML; });
    return copy.innerHTML;
}
