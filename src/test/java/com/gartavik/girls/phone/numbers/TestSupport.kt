package com.gartavik.girls.phone.numbers

import android.os.Looper
import com.squareup.picasso.Picasso
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MyHelper installs Picasso's singleton in each test's application; the class loader is reused. */
fun resetPicasso() {
    // The field is static, so the receiver is null; the next Picasso.with builds a new singleton.
    Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
}

/** Lets background work (Picasso) and the main looper take turns until [done] holds, at most 5 s. */
fun waitFor(done: () -> Boolean): Boolean {
    repeat(100) {
        if (done()) return true
        // Real sleep lets background threads finish before their posts are run.
        Thread.sleep(25)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
    }
    return done()
}
