/*
 * Handles one queued message: a read request may trigger a fresh read depending on the current
 * state, while an update message is handed to m0_2.c.
 */
package app.datastore

import app.datastore.c_2
import app.datastore.j_2
import app.datastore.k_2
import app.datastore.m0_2
import app.datastore.n0_2
import app.datastore.o0_2
import app.datastore.o_2
import app.datastore.p_2
import app.datastore.q_2

object ReadMessageLambda {

    suspend fun m0_2.readMessage(msg: q_2) {
        if (msg is o_2) {
            val state = this.g.value as n0_2

            if (state is c_2) {
                return
            } else if (state is k_2) {
                // Only retry when the failed state is still the one the read was requested for.
                if (state === msg.a) {
                    this.g()
                }
            } else if (state == o0_2.a) {
                this.g()
            } else if (state is j_2) {
                throw IllegalStateException("Can't read in final state.".toString())
            }
        } else if (msg is p_2) {
            m0_2.c(this, msg)
        }
    }
}
