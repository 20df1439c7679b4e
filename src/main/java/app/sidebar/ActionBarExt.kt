package app.sidebar

import androidx.appcompat.app.ActionBar

// Hides the action bar's own title: the toolbar shows the screen instead.
fun ActionBar.m() {
    setDisplayShowTitleEnabled(false)
}
