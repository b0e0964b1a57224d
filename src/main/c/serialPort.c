/*
 * The native half of com.SyreRix.serialPort.SerialPort (library "serialPort"): open() opens a serial device
 * read/write, sets a terminal to raw mode at the baud rate (8N1, no flow control) and hands its descriptor back
 * as a java.io.FileDescriptor; close() closes the descriptor held in the object's mFd.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t speed_of(jint baudrate) {
    switch (baudrate) {
        case 1200: return B1200;
        case 2400: return B2400;
        case 4800: return B4800;
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        default: return 0;
    }
}

JNIEXPORT jobject JNICALL Java_com_SyreRix_serialPort_SerialPort_open(JNIEnv *env, jclass cls, jstring path,
                                                                      jint baudrate, jint flags) {
    speed_t speed = speed_of(baudrate);
    if (speed == 0) {
        return NULL;
    }
    const char *device = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(device, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, device);
    if (fd < 0) {
        return NULL;
    }
    if (isatty(fd)) {
        struct termios cfg;
        if (tcgetattr(fd, &cfg) != 0) {
            close(fd);
            return NULL;
        }
        cfmakeraw(&cfg);
        cfsetispeed(&cfg, speed);
        cfsetospeed(&cfg, speed);
        if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
            close(fd);
            return NULL;
        }
    }
    jclass fileDescriptor = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject result = (*env)->NewObject(env, fileDescriptor, (*env)->GetMethodID(env, fileDescriptor, "<init>", "()V"));
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, fileDescriptor, "fd", "I"), fd);
    return result;
}

JNIEXPORT void JNICALL Java_com_SyreRix_serialPort_SerialPort_close(JNIEnv *env, jobject thiz) {
    jclass serialPort = (*env)->GetObjectClass(env, thiz);
    jobject mFd = (*env)->GetObjectField(env, thiz, (*env)->GetFieldID(env, serialPort, "mFd", "Ljava/io/FileDescriptor;"));
    if (mFd == NULL) {
        return;
    }
    jclass fileDescriptor = (*env)->FindClass(env, "java/io/FileDescriptor");
    close((*env)->GetIntField(env, mFd, (*env)->GetFieldID(env, fileDescriptor, "fd", "I")));
}
