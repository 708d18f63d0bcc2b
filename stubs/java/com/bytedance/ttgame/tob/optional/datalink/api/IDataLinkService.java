// Stand-in for the game data-link SDK (com.bytedance.ttgame.tob): only what the SDK's calls need; it only logs.
package com.bytedance.ttgame.tob.optional.datalink.api;

public interface IDataLinkService {
    void onPay(String userId, Object roleId, String tradeId, int amount, Object productId, Object productName,
               Object productDesc);
}
