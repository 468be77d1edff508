// Behaviour of the card pages (inlined by BYHTMLBuilderFilecard): multiple choice selection, cloze
// answers, media and explanation buttons. The app calls fitText(), pauseAudio() and, for cloze
// questions, getInputValues().

// Layout is done by the style sheet; nothing to fit.
function fitText() {
}

function pauseAudio() {
    var media = document.querySelectorAll('audio, video');
    for (var i = 0; i < media.length; i++) {
        media[i].pause();
    }
}

// Tapping a choice row of a question toggles it and tells the app.
function selectChoice(i) {
    var tick = document.getElementById('tick_' + i);
    var selected = tick.getAttribute('src').indexOf('choice_unselected') !== -1;
    tick.setAttribute('src', 'file:///android_asset/choice_' + (selected ? 'selected' : 'unselected') + '.svg');
    document.getElementById('choice_' + i).className = selected ? 'selected' : '';
    if (typeof checked !== 'undefined') {
        checked[i] = selected;
    }
    BYJavaScriptInterface.selectChoice(i, selected);
}

function escapeText(text) {
    return text.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

// Sends every gap of a cloze question as <answer correctAnswer='uuid'>typed text</answer>.
function getInputValues() {
    var items = document.querySelectorAll('.inputItemQuestion[uuid]');
    var result = '';
    for (var i = 0; i < items.length; i++) {
        var item = items[i];
        var value = item.tagName === 'INPUT' ? item.value : (item.getAttribute('givenAnswer') || '');
        result += "<answer correctAnswer='" + item.getAttribute('uuid') + "'>" + escapeText(value) + '</answer>';
    }
    BYJavaScriptInterface.transferClozeAnswerString(result);
}

document.addEventListener('DOMContentLoaded', function () {
    var buttons = document.querySelectorAll('.explanation_button');
    for (var i = 0; i < buttons.length; i++) {
        buttons[i].addEventListener('click', function () {
            toggle(this.id.substring('expBtn_'.length));
        });
    }
    // The app opens images by their file path: the page's base is the cache directory that
    // holds the card's media, so the resolved file: URL names the file.
    var images = document.querySelectorAll('img[mediatype="image"]');
    for (var j = 0; j < images.length; j++) {
        images[j].addEventListener('click', function () {
            BYJavaScriptInterface.showImage(decodeURIComponent(this.src.replace(/^file:\/\//, '')));
        });
    }
    // A video without a cloud id (written as "null") plays from its stored file.
    var videos = document.querySelectorAll('img.audio_cover');
    for (var k = 0; k < videos.length; k++) {
        videos[k].addEventListener('click', function () {
            var cloudId = this.getAttribute('cloudid');
            BYJavaScriptInterface.playMedia(this.getAttribute('name'),
                cloudId && cloudId !== 'null' ? cloudId : null);
        });
    }
});
