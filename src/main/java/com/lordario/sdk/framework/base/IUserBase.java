/*
 * Account operations a channel supplies: login, phone binding, cloud game data, redeem codes and
 * mail. Each call returns nothing, and its outcome reaches the game through the matching
 * SdkManager listener.
 */
package com.lordario.sdk.framework.base;

/**
 * The user component of a channel: login, phone binding, game data, redeem codes and mail.
 * Results go to the matching SdkManager listener.
 */
public interface IUserBase {

    void login(int loginMode);

    void logout();

    void queryBindState();

    void bind();

    void changeBind();

    void uploadGameData(String gameData);

    void requestGameData();

    void deleteGameData();

    void redeemCodeSwitch();

    void useRedeemCode(String code);

    void getMailList();

    void readMail(int mailId);

    void getMailReward(int mailId);

    void deleteMail(int mailId);
}
