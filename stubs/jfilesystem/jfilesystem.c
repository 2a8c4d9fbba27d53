/*
 * STAND-IN for the native library "jfilesystem" that de.bramezo.util.FileSystem loads.
 * The original library can't be had; this small JNI replacement (Linux, built by the Maven
 * build with gcc into target/native/libjfilesystem.so) offers only the natives FileSystem
 * declares:
 *   getVersion            "1.9", the version FileSystem expects
 *   getIDs                the mount points of this machine (/proc/self/mounts)
 *   getSize, getFreeSize  bytes of a filesystem (statvfs)
 *   createSymlink         symlink(2), IOException when the link can't be made
 *   createShare, getShareInfo, deleteShare
 *                         network shares are a server of the operating system that is not
 *                         rebuilt: the shares given are kept for the life of the process, and a
 *                         name not held is an IOException.
 */
#include <jni.h>
#include <errno.h>
#include <mntent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/statvfs.h>
#include <unistd.h>

static void throwIOException(JNIEnv *env, const char *msg, const char *what)
{
	char buf[1024];
	jclass cls = (*env)->FindClass(env, "java/io/IOException");
	snprintf(buf, sizeof buf, "%s: %s", msg, what);
	if (cls != NULL)
	{
		(*env)->ThrowNew(env, cls, buf);
	}
}

/* a copy of a Java string, NULL for null */
static char *copyString(JNIEnv *env, jstring s)
{
	const char *chars;
	char *copy;
	if (s == NULL)
	{
		return NULL;
	}
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL)
	{
		return NULL;
	}
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

static jstring newString(JNIEnv *env, const char *s)
{
	return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

JNIEXPORT jstring JNICALL Java_de_bramezo_util_FileSystem_getVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "1.9");
}

JNIEXPORT jobjectArray JNICALL Java_de_bramezo_util_FileSystem_getIDs(JNIEnv *env, jclass cls)
{
	char **ids = NULL;
	int count = 0, capacity = 0, i;
	struct mntent *entry;
	jobjectArray result;
	FILE *mounts = setmntent("/proc/self/mounts", "r");
	if (mounts != NULL)
	{
		while ((entry = getmntent(mounts)) != NULL)
		{
			if (count == capacity)
			{
				capacity = capacity * 2 + 16;
				ids = realloc(ids, capacity * sizeof(char *));
			}
			ids[count++] = strdup(entry->mnt_dir);
		}
		endmntent(mounts);
	}
	result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; i < count; i++)
	{
		if (result != NULL)
		{
			jstring id = (*env)->NewStringUTF(env, ids[i]);
			(*env)->SetObjectArrayElement(env, result, i, id);
			(*env)->DeleteLocalRef(env, id);
		}
		free(ids[i]);
	}
	free(ids);
	return result;
}

/* total (free == 0) or available (free == 1) bytes of the filesystem of id, 0 when unknown */
static jlong filesystemBytes(JNIEnv *env, jstring id, int free)
{
	struct statvfs st;
	jlong bytes = 0;
	const char *path = (*env)->GetStringUTFChars(env, id, NULL);
	if (path == NULL)
	{
		return 0;
	}
	if (statvfs(path, &st) == 0)
	{
		bytes = (jlong)(free ? st.f_bavail : st.f_blocks) * (jlong)st.f_frsize;
	}
	(*env)->ReleaseStringUTFChars(env, id, path);
	return bytes;
}

JNIEXPORT jlong JNICALL Java_de_bramezo_util_FileSystem_getSize(JNIEnv *env, jobject self, jstring id)
{
	return filesystemBytes(env, id, 0);
}

JNIEXPORT jlong JNICALL Java_de_bramezo_util_FileSystem_getFreeSize(JNIEnv *env, jobject self, jstring id)
{
	return filesystemBytes(env, id, 1);
}

JNIEXPORT void JNICALL Java_de_bramezo_util_FileSystem_createSymlink(JNIEnv *env, jclass cls, jstring target,
		jstring link)
{
	char *t = copyString(env, target);
	char *l = copyString(env, link);
	if (t == NULL || l == NULL)
	{
		throwIOException(env, "Can't create symlink", "missing path");
	}
	else if (symlink(t, l) != 0)
	{
		char what[1024];
		snprintf(what, sizeof what, "%s -> %s (%s)", l, t, strerror(errno));
		throwIOException(env, "Can't create symlink", what);
	}
	free(t);
	free(l);
}

/* the shares of this process */
struct share
{
	char *shareName, *description, *fsName, *accessList;
	int shareType, permissions, maxAllowedUsers;
	struct share *next;
};

static struct share *shares = NULL;
static pthread_mutex_t sharesLock = PTHREAD_MUTEX_INITIALIZER;

/* the link that points at the share of that name; call with the lock held */
static struct share **findShare(const char *name)
{
	struct share **s = &shares;
	while (*s != NULL && strcmp((*s)->shareName, name) != 0)
	{
		s = &(*s)->next;
	}
	return s;
}

static void freeShare(struct share *s)
{
	free(s->shareName);
	free(s->description);
	free(s->fsName);
	free(s->accessList);
	free(s);
}

JNIEXPORT void JNICALL Java_de_bramezo_util_FileSystem_createShare(JNIEnv *env, jclass cls, jstring shareName,
		jint shareType, jstring descr, jstring fsName, jstring accessList, jint permissions, jint maxAllowedUsers)
{
	struct share *s = calloc(1, sizeof(struct share));
	s->shareName = copyString(env, shareName);
	s->shareType = shareType;
	s->description = copyString(env, descr);
	s->fsName = copyString(env, fsName);
	s->accessList = copyString(env, accessList);
	s->permissions = permissions;
	s->maxAllowedUsers = maxAllowedUsers;
	if (s->shareName == NULL)
	{
		freeShare(s);
		throwIOException(env, "Can't create share", "missing name");
		return;
	}
	pthread_mutex_lock(&sharesLock);
	if (*findShare(s->shareName) != NULL)
	{
		pthread_mutex_unlock(&sharesLock);
		throwIOException(env, "Share exists already", s->shareName);
		freeShare(s);
		return;
	}
	s->next = shares;
	shares = s;
	pthread_mutex_unlock(&sharesLock);
}

JNIEXPORT jobject JNICALL Java_de_bramezo_util_FileSystem_getShareInfo(JNIEnv *env, jclass cls, jstring shareName)
{
	struct share copy, **found;
	jobject info = NULL;
	jclass infoClass;
	jmethodID constructor;
	char *name = copyString(env, shareName);
	if (name == NULL)
	{
		throwIOException(env, "No such share", "null");
		return NULL;
	}
	pthread_mutex_lock(&sharesLock);
	found = findShare(name);
	if (*found == NULL)
	{
		pthread_mutex_unlock(&sharesLock);
		throwIOException(env, "No such share", name);
		free(name);
		return NULL;
	}
	copy = **found;
	copy.description = copy.description == NULL ? NULL : strdup(copy.description);
	copy.fsName = copy.fsName == NULL ? NULL : strdup(copy.fsName);
	copy.accessList = copy.accessList == NULL ? NULL : strdup(copy.accessList);
	pthread_mutex_unlock(&sharesLock);

	infoClass = (*env)->FindClass(env, "de/bramezo/util/ShareInfo");
	if (infoClass != NULL)
	{
		constructor = (*env)->GetMethodID(env, infoClass, "<init>",
				"(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;II)V");
		if (constructor != NULL)
		{
			info = (*env)->NewObject(env, infoClass, constructor, shareName, copy.shareType,
					newString(env, copy.description), newString(env, copy.fsName), newString(env, copy.accessList),
					copy.permissions, copy.maxAllowedUsers);
		}
	}
	free(copy.description);
	free(copy.fsName);
	free(copy.accessList);
	free(name);
	return info;
}

JNIEXPORT void JNICALL Java_de_bramezo_util_FileSystem_deleteShare(JNIEnv *env, jclass cls, jstring shareName)
{
	struct share **found, *s;
	char *name = copyString(env, shareName);
	if (name == NULL)
	{
		throwIOException(env, "No such share", "null");
		return;
	}
	pthread_mutex_lock(&sharesLock);
	found = findShare(name);
	s = *found;
	if (s != NULL)
	{
		*found = s->next;
	}
	pthread_mutex_unlock(&sharesLock);
	if (s == NULL)
	{
		throwIOException(env, "No such share", name);
	}
	else
	{
		freeShare(s);
	}
	free(name);
}
