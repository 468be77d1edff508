// The app applies the text size as WebView text zoom; sizepicker/SizePicker.js changes it.
