package com.galvedex.print.job;

import com.galvedex.print.bean.PortBean;

/**
 * One entry of PrintManager.sendQueue. A raw job is written and done (sync); a job that needs a
 * response is written and then waits on printQueue for the reply to its query.
 */
public class PrintJob extends PortBean {
    private byte[] data = new byte[0];
    private boolean raw;
    private boolean needResponse;
    private boolean buffered;
    private boolean blocking;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // Null becomes an empty array, so getName can always read data.length.
        this.data = data == null ? new byte[0] : data;
    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public void setNeedResponse(boolean needResponse) {
        this.needResponse = needResponse;
    }

    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    /** The query whose length selects the reply this job waits for. */
    public void setQuery(byte[] query) {
        this.readBuffer = query == null ? new byte[0] : query;
    }

    /** Raw jobs that wait for no reply are written synchronously. */
    public boolean isSync() {
        // Only needResponse decides this; raw is not consulted.
        return !needResponse;
    }

    /** The part that follows the write: for a job that needs a response, its wait for the reply. */
    public PrintJob getNextJob() {
        // The wait is the same object, not a new job.
        return needResponse ? this : null;
    }

    public String getName() {
        return (raw ? "raw" : "query") + (buffered ? " buffered" : "") + (blocking ? " blocking" : "")
                + " " + data.length + " bytes";
    }
}
