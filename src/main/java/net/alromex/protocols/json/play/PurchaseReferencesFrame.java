/*
 * Frame holding a map from product id to token plus separate lists of product ids and purchase
 * tokens. No constructor is declared, so all three fields stay null until set.
 */
package net.alromex.protocols.json.play;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;
import net.alromex.protocols.json.jsonFrame;

@EqualsAndHashCode
@ToString
@Setter
public class PurchaseReferencesFrame implements jsonFrame {
    /**
     * Nothing here checks that this map agrees with the two lists.
     */
    private Map<String, String> productToToken;
    private List<String> productIds;
    private List<String> purchaseTokens;

    public Map<String, String> getProductToToken() {
        return productToToken;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public List<String> getPurchaseTokens() {
        return purchaseTokens;
    }
}
