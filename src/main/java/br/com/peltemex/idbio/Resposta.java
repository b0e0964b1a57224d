package br.com.peltemex.idbio;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/** Holder for a serial port response, signalled through a {@link Condition}. */
public class Resposta {

    /**
     * Callers that await a condition must share this lock with the thread calling responder().
     */
    private final Lock lock;
    private final Condition condRespondido;
    private boolean respondido = false;
    private String resposta = "";

    public Resposta(Lock lock) {
        this.lock = lock;
        this.condRespondido = lock.newCondition();
    }

    /**
     * Stores the response and wakes up the waiting thread.
     *
     * @param resposta the received response
     */
    public void responder(String resposta) {
        // Fields are written before taking the lock, so the awaiting thread reads them only after
        // the signal's lock handoff.
        this.resposta = resposta;
        respondido = true;
        // The constructor already called lock.newCondition(), so a null lock fails there; these
        // checks never see null.
        if (lock != null) {
            lock.lock();
        }
        try {
            condRespondido.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets response
     *
     * @return the stored response, or an empty string
     * @see #awaitRespondido()
     */
    public String getResposta() {
        return resposta;
    }

    /**
     * Blocks until the current instance is responded.
     *
     * @return the received response, or an empty string if interrupted
     * @see #getResposta()
     */
    public String awaitRespondido() {
        if (lock != null) {
            lock.lock();
        }
        try {
            // The loop tolerates spurious wakeups and a responder() that ran before the wait
            // began.
            while (!respondido) {
                condRespondido.await();
            }
            return resposta;
        } catch (InterruptedException e) {
            // Interruption is swallowed and turned into an empty response; the interrupt flag is
            // not restored.
            resposta = "";
            return resposta;
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }
}
