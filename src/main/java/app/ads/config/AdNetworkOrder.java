/*
 * Holds an ordered list of ad networks and converts it to and from a comma-joined string of codes.
 * fromString first returns one of the six predefined permutations when the input equals its
 * serialized form, so known orders come back as the shared constants. Otherwise it builds a new
 * order from the input's tokens. equals compares serialized strings, so two orders are equal when
 * they list the same codes in the same sequence.
 */
package app.ads.config;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AdNetworkOrder {

    public static final AdNetworkOrder ADMOB_IAD_FACEBOOK = new AdNetworkOrder(AdNetwork.ADMOB,
            AdNetwork.IAD, AdNetwork.FACEBOOK);

    public static final AdNetworkOrder ADMOB_FACEBOOK_IAD = new AdNetworkOrder(AdNetwork.ADMOB,
            AdNetwork.FACEBOOK, AdNetwork.IAD);

    public static final AdNetworkOrder IAD_ADMOB_FACEBOOK = new AdNetworkOrder(AdNetwork.IAD,
            AdNetwork.ADMOB, AdNetwork.FACEBOOK);

    public static final AdNetworkOrder IAD_FACEBOOK_ADMOB = new AdNetworkOrder(AdNetwork.IAD,
            AdNetwork.FACEBOOK, AdNetwork.ADMOB);

    public static final AdNetworkOrder FACEBOOK_ADMOB_IAD = new AdNetworkOrder(AdNetwork.FACEBOOK,
            AdNetwork.ADMOB, AdNetwork.IAD);

    public static final AdNetworkOrder FACEBOOK_IAD_ADMOB = new AdNetworkOrder(AdNetwork.FACEBOOK,
            AdNetwork.IAD, AdNetwork.ADMOB);

    /**
     * List order is the priority order. addNetwork drops nulls, so this list never holds null.
     */
    private List<AdNetwork> networks = new ArrayList<AdNetwork>();

    public AdNetworkOrder() {
        super();
    }

    public AdNetworkOrder(AdNetwork network1, AdNetwork network2) {
        super();
        this.addNetwork(network1);
        this.addNetwork(network2);
    }

    public AdNetworkOrder(AdNetwork network1, AdNetwork network2, AdNetwork network3) {
        super();
        this.addNetwork(network1);
        this.addNetwork(network2);
        this.addNetwork(network3);
    }

    public static AdNetworkOrder[] values() {
        return new AdNetworkOrder[] { ADMOB_IAD_FACEBOOK, ADMOB_FACEBOOK_IAD, IAD_ADMOB_FACEBOOK,
                IAD_FACEBOOK_ADMOB, FACEBOOK_ADMOB_IAD, FACEBOOK_IAD_ADMOB };
    }

    public static AdNetworkOrder fromString(String networkOrderString) {
        if (networkOrderString == null) {
            networkOrderString = "";
        }
        for (AdNetworkOrder order : AdNetworkOrder.values()) {
            if (order.serialize().equals(networkOrderString)) {
                return order;
            }
        }
        AdNetworkOrder order = new AdNetworkOrder();
        // Commas and spaces both delimit, so "ADMOB, FB" gives the tokens ADMOB and FB. An unknown
        // code maps to null and addNetwork skips it, so "ADMOB,XYZ" yields an order with only
        // AdMob. A null or empty input yields an empty order.
        StringTokenizer st = new StringTokenizer(networkOrderString, ", ");
        while (st.hasMoreTokens()) {
            order.addNetwork(AdNetwork.fromCode(st.nextToken()));
        }
        return order;
    }

    public void addNetwork(AdNetwork network) {
        if (network != null) {
            this.networks.add(network);
        }
    }

    public AdNetwork[] getNetworks() {
        return (AdNetwork[]) this.networks.toArray(new AdNetwork[this.networks.size()]);
    }

    /**
     * For example, ADMOB followed by FB serializes to "ADMOB,FB", and an empty order gives "".
     * fromString's constant lookup depends on this exact format.
     */
    public String serialize() {
        StringBuffer serialized = new StringBuffer();
        for (AdNetwork network : this.networks) {
            if (serialized.length() > 0) {
                serialized.append(",");
            }
            serialized.append(network.getCode());
        }

        return serialized.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof AdNetworkOrder) {
            AdNetworkOrder otherOrder = (AdNetworkOrder) other;
            if (this.serialize().equals(otherOrder.serialize())) {
                return true;
            }
        }
        return false;
    }

}
