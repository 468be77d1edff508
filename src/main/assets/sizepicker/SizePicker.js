// Text size picker: openTextScale() shows a bar with smaller/larger buttons. Each change is
// applied through CurrentActivity.changeTextSize(percent); "OK" stores it with saveTextSize.
var textScaleStep = 10;
var textScaleMin = 50;
var textScaleMax = 200;

function openTextScale() {
    if (document.getElementById('size_picker')) {
        return;
    }
    var size = 100;
    if (typeof BYJavaScriptInterface !== 'undefined') {
        size = BYJavaScriptInterface.getCurrentTextSize();
    }
    var picker = document.createElement('div');
    picker.id = 'size_picker';
    var label = document.createElement('span');
    label.className = 'size_label';
    label.textContent = size + '%';
    var change = function (step) {
        size = Math.min(textScaleMax, Math.max(textScaleMin, size + step));
        label.textContent = size + '%';
        if (typeof CurrentActivity !== 'undefined') {
            CurrentActivity.changeTextSize(size);
        }
    };
    picker.appendChild(sizeButton('A-', function () { change(-textScaleStep); }));
    picker.appendChild(label);
    picker.appendChild(sizeButton('A+', function () { change(textScaleStep); }));
    picker.appendChild(sizeButton('OK', function () {
        if (typeof CurrentActivity !== 'undefined') {
            CurrentActivity.saveTextSize(size);
        }
        picker.parentNode.removeChild(picker);
    }));
    document.body.appendChild(picker);
}

function sizeButton(text, onClick) {
    var button = document.createElement('button');
    button.textContent = text;
    button.addEventListener('click', onClick);
    return button;
}
