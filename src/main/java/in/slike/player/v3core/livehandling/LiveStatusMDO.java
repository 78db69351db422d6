package in.slike.player.v3core.livehandling;

/** Status of a live event: the event status code and its time (seconds), with a message. */
public class LiveStatusMDO {
    private final int evtstatus;
    private final long evttime;
    private String msg = "";

    public LiveStatusMDO(int evtstatus, long evttime) {
        this.evtstatus = evtstatus;
        this.evttime = evttime;
    }

    public int getEvtstatus() {
        return evtstatus;
    }

    public long getEvttime() {
        return evttime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
