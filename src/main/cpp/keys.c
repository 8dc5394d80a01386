/*
 * The app's "keys" library: the native key getters of RNPlatformModule and RNCryptoModule. No key
 * value is written in the project; each getter returns the environment variable of its name, or
 * null when it is unset.
 */
#include <jni.h>
#include <stdlib.h>

static jstring key(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return value ? (*env)->NewStringUTF(env, value) : NULL;
}

#define KEY(cls, method, name) \
    JNIEXPORT jstring JNICALL Java_me_melledex_##cls##_##method(JNIEnv *env, jobject self) { \
        return key(env, name); \
    }

KEY(RNPlatformModule, getKeyApi, "KEY_API")
KEY(RNPlatformModule, getKeyGatewayApi, "KEY_GATEWAY_API")
KEY(RNPlatformModule, getKeyAppApi, "KEY_APP_API")
KEY(RNPlatformModule, getKeyHost, "KEY_HOST")
KEY(RNPlatformModule, getKeyNaverLoginClientId, "KEY_NAVER_LOGIN_CLIENT_ID")
KEY(RNPlatformModule, getKeyNaverLoginClientKey, "KEY_NAVER_LOGIN_CLIENT_KEY")
KEY(RNPlatformModule, getKeyKakaoAppKey, "KEY_KAKAO_APP_KEY")
KEY(RNPlatformModule, getKeyAdNativeUnitID, "KEY_AD_NATIVE_UNIT_ID")
KEY(RNPlatformModule, getKeyAdRewardUnitID, "KEY_AD_REWARD_UNIT_ID")
KEY(RNPlatformModule, getKeyAdInterstitialUnitID, "KEY_AD_INTERSTITIAL_UNIT_ID")
KEY(RNPlatformModule, getKeyAnalyticsCryptoKey, "KEY_ANALYTICS_CRYPTO_KEY")
KEY(RNPlatformModule, getKeyAnalyticsCryptoIV, "KEY_ANALYTICS_CRYPTO_IV")
KEY(RNPlatformModule, getKeyOpenaiApiKey, "KEY_OPENAI_API_KEY")
KEY(RNPlatformModule, getKeyZettaApiKey, "KEY_ZETTA_API_KEY")
KEY(RNCryptoModule, getKeyAnalyticsCryptoKey, "KEY_ANALYTICS_CRYPTO_KEY")
KEY(RNCryptoModule, getKeyAnalyticsCryptoIV, "KEY_ANALYTICS_CRYPTO_IV")
