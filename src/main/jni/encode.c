/*
 * Native half of com.pelneren.encrypt.XXTEANative: XXTEA (btea) over the int array in place,
 * with the same key, delta and rounds as com.pelneren.encrypt.XXTEA, so that the two agree.
 * The array holds at least two words (XXTEACommon pads the data); 0 means success.
 */
#include <jni.h>
#include <stdint.h>

#define DELTA 0x9e3779b9
#define MX (((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z))

/* "YOUR_XXTEA_KEY__" as four little-endian words, as XXTEA.java reads its key. */
static uint32_t key_word(const char *k, int i)
{
	return (uint32_t) (unsigned char) k[4 * i]
		| (uint32_t) (unsigned char) k[4 * i + 1] << 8
		| (uint32_t) (unsigned char) k[4 * i + 2] << 16
		| (uint32_t) (unsigned char) k[4 * i + 3] << 24;
}

static int btea(uint32_t *v, int n, int encode)
{
	static const char *text = "YOUR_XXTEA_KEY__";
	uint32_t key[4], y, z, sum;
	unsigned p, rounds, e;
	int i;

	if (n < 2) {
		return -1;
	}
	for (i = 0; i < 4; i++) {
		key[i] = key_word(text, i);
	}
	rounds = 6 + 52 / n;
	if (encode) {
		sum = 0;
		z = v[n - 1];
		while (rounds-- > 0) {
			sum += DELTA;
			e = (sum >> 2) & 3;
			for (p = 0; p < (unsigned) n - 1; p++) {
				y = v[p + 1];
				z = v[p] += MX;
			}
			y = v[0];
			z = v[n - 1] += MX;
		}
	} else {
		sum = rounds * DELTA;
		y = v[0];
		while (sum != 0) {
			e = (sum >> 2) & 3;
			for (p = n - 1; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= MX;
			}
			z = v[n - 1];
			y = v[0] -= MX;
			sum -= DELTA;
		}
	}
	return 0;
}

static jint run(JNIEnv *env, jintArray array, int encode)
{
	jint n, ret;
	jint *v;

	if (array == NULL) {
		return -1;
	}
	n = (*env)->GetArrayLength(env, array);
	v = (*env)->GetIntArrayElements(env, array, NULL);
	if (v == NULL) {
		return -1;
	}
	ret = btea((uint32_t *) v, n, encode);
	(*env)->ReleaseIntArrayElements(env, array, v, ret == 0 ? 0 : JNI_ABORT);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_pelneren_encrypt_XXTEANative_encode(JNIEnv *env, jclass cls, jintArray v)
{
	return run(env, v, 1);
}

JNIEXPORT jint JNICALL Java_com_pelneren_encrypt_XXTEANative_decode(JNIEnv *env, jclass cls, jintArray v)
{
	return run(env, v, 0);
}
