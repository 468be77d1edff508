// Sidebars of cloze pages: a panel shown with the class "visible". On the answer page, tapping a
// wrongly filled gap shows its correct answer in the bottom panel.
function showSidebar(id) {
    document.getElementById(id).classList.add('visible');
}

function hideSidebar(id) {
    document.getElementById(id).classList.remove('visible');
}

document.addEventListener('DOMContentLoaded', function () {
    var panel = document.getElementById('slide-menu-answer');
    if (!panel) {
        return;
    }
    document.addEventListener('click', function (event) {
        var item = event.target.closest ? event.target.closest('.answerItem.wrong') : null;
        if (item) {
            document.getElementById('answer').textContent = item.getAttribute('answer');
            showSidebar('slide-menu-answer');
        } else {
            hideSidebar('slide-menu-answer');
        }
    });
});
