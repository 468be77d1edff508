// Behaviour of the vocab card pages: image zoom, audio buttons, and the functions the app calls
// (fitText, pauseAudio).
function zoom(image) {
    image.classList.toggle('zoomed');
}

function pauseAudio() {
    var audios = document.querySelectorAll('audio');
    for (var i = 0; i < audios.length; i++) {
        audios[i].pause();
    }
}

function playAudio(button) {
    var audio = button.querySelector('audio');
    if (!audio) {
        return;
    }
    var playing = !audio.paused;
    pauseAudio();
    if (!playing) {
        audio.currentTime = 0;
        audio.play();
    }
}

// Layout is done by the style sheet; nothing to fit.
function fitText() {
}
