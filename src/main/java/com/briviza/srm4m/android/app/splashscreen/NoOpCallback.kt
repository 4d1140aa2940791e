package com.briviza.srm4m.android.app.splashscreen

/** Callback that does nothing */
internal class NoOpCallback : () -> Unit
{
    companion object
    {
        // One shared stateless instance, used where a callback is required but nothing should
        // follow.
        val instance = NoOpCallback()
    }

    override fun invoke() = doNothing()

    fun doNothing()
    {
        // Nothing here
    }
}
