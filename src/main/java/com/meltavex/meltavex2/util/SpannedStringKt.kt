/*
 * Extension functions that load a string or plural resource from Resources, Context, Activity or
 * Fragment, optionally fill in format arguments, and turn the finished text into styled Spanned
 * text. Every variant ends in toHtmlSpan, so HTML tags in the resource become spans. The JvmName
 * annotation fixes the Java-facing class name that holds these functions.
 */
@file:JvmName("SpannedStringKt")

package com.meltavex.meltavex2.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.text.Spanned
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Resources.getHtmlSpannedString(@StringRes id: Int): Spanned {
    return getString(id).toHtmlSpan()
}

/**
 * Formatting runs before HTML parsing, so any markup inside formatArgs is parsed as HTML too.
 */
fun Resources.getHtmlSpannedString(@StringRes id: Int, vararg formatArgs: Any): Spanned {
    return getString(id, *formatArgs).toHtmlSpan()
}

/**
 * The quantity only chooses the plural form (for example, 1 selects the "one" entry in English);
 * without formatArgs no placeholder is filled.
 */
fun Resources.getQuantityHtmlSpannedString(@PluralsRes id: Int, quantity: Int): Spanned {
    return getQuantityString(id, quantity).toHtmlSpan()
}

fun Resources.getQuantityHtmlSpannedString(
    @PluralsRes id: Int,
    quantity: Int,
    vararg formatArgs: Any
): Spanned {
    return getQuantityString(id, quantity, *formatArgs).toHtmlSpan()
}

/**
 * On API 24 and later, FROM_HTML_MODE_LEGACY keeps the same block spacing as the one-argument call
 * that older releases fall back to.
 */
fun String.toHtmlSpan(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(this)
    }
}

fun Context.getHtmlSpannedString(@StringRes id: Int): Spanned {
    return getString(id).toHtmlSpan()
}

fun Context.getHtmlSpannedString(@StringRes id: Int, vararg formatArgs: Any?): Spanned {
    return getString(id, *formatArgs).toHtmlSpan()
}

/**
 * Context has no getQuantityString of its own, so plurals go through resources.
 */
fun Context.getQuantityHtmlSpannedString(@PluralsRes id: Int, quantity: Int): Spanned {
    return resources.getQuantityString(id, quantity).toHtmlSpan()
}

/**
 * Unlike the Resources overloads, these accept nullable format arguments.
 */
fun Context.getQuantityHtmlSpannedString(
    @PluralsRes id: Int,
    quantity: Int,
    vararg formatArgs: Any?
): Spanned {
    return resources.getQuantityString(id, quantity, *formatArgs).toHtmlSpan()
}

fun Activity.getHtmlSpannedString(@StringRes id: Int): Spanned {
    return getString(id).toHtmlSpan()
}

fun Activity.getHtmlSpannedString(@StringRes id: Int, vararg formatArgs: Any?): Spanned {
    return getString(id, *formatArgs).toHtmlSpan()
}

fun Activity.getQuantityHtmlSpannedString(@PluralsRes id: Int, quantity: Int): Spanned {
    return resources.getQuantityString(id, quantity).toHtmlSpan()
}

fun Activity.getQuantityHtmlSpannedString(
    @PluralsRes id: Int,
    quantity: Int,
    vararg formatArgs: Any?
): Spanned {
    return resources.getQuantityString(id, quantity, *formatArgs).toHtmlSpan()
}

fun Fragment.getHtmlSpannedString(@StringRes id: Int): Spanned {
    return getString(id).toHtmlSpan()
}

fun Fragment.getHtmlSpannedString(@StringRes id: Int, vararg formatArgs: Any?): Spanned {
    return getString(id, *formatArgs).toHtmlSpan()
}

fun Fragment.getQuantityHtmlSpannedString(@PluralsRes id: Int, quantity: Int): Spanned {
    return resources.getQuantityString(id, quantity).toHtmlSpan()
}

fun Fragment.getQuantityHtmlSpannedString(
    @PluralsRes id: Int,
    quantity: Int,
    vararg formatArgs: Any?
): Spanned {
    return resources.getQuantityString(id, quantity, *formatArgs).toHtmlSpan()
}
