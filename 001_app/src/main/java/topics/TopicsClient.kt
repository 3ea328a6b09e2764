/*
 * Keeps the constructor's g_2 as its o1_2 supertype; fetchTopics wraps a call to i with the
 * request in a lambda passed to helper calls and returns their b_2.
 */
package topics

import g6.e0_2
import h4.o1_2
import l6.r_2
import q3.b_2
import y0.g_2

class TopicsClient(
    mTopicsManager: g_2
) {
    private val topicsManager: o1_2 = mTopicsManager

    fun fetchTopics(request: y0.a_2): b_2 {
        return y1.a_2.a(jp.sysara.pandora.text.a_2.b(e0_2.a(r_2.a)) {
            topicsManager.i(request)
        })
    }
}
