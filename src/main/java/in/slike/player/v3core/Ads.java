package in.slike.player.v3core;

import in.slike.player.v3core.mdos.AdObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The ad entries of one config key, per slot type. */
public class Ads implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String key;
    private final HashMap<Integer, ArrayList<AdObject>> slots = new HashMap<>();

    public Ads(String key) {
        this.key = key;
    }

    public void add(int type, AdObject ad) {
        ArrayList<AdObject> list = slots.get(type);
        if (list == null) slots.put(type, list = new ArrayList<>());
        list.add(ad);
    }

    /** The entries of a slot type; empty when there are none. */
    public List<AdObject> get(int type) {
        ArrayList<AdObject> list = slots.get(type);
        return list == null ? new ArrayList<>() : list;
    }
}
