// MainUI's native grid rules. Cells and images are numbered row by row from 0 on a grid of
// col columns and row rows; sides are 0 top, 1 right, 2 bottom, 3 left.
#include <jni.h>
#include <vector>

// The cell on side position of cell index, or -1 past the grid's edge (no wrap between rows).
static int neighbour(int index, int position, int col, int row) {
    int r = index / col, c = index % col;
    switch (position) {
    case 0: return r > 0 ? index - col : -1;
    case 1: return c < col - 1 ? index + 1 : -1;
    case 2: return r < row - 1 ? index + col : -1;
    case 3: return c > 0 ? index - 1 : -1;
    }
    return -1;
}

extern "C" {

JNIEXPORT jint JNICALL Java_com_renmera_ui_MainUI_getRelationIndex(JNIEnv *, jobject,
        jint index, jint position, jint col, jint row) {
    return neighbour(index, position, col, row);
}

// For each image, the image beside it on each side in the solved picture.
JNIEXPORT jobjectArray JNICALL Java_com_renmera_ui_MainUI_initRelation(JNIEnv *env, jobject,
        jint col, jint row) {
    jclass intArray = env->FindClass("[I");
    jobjectArray relation = env->NewObjectArray(col * row, intArray, NULL);
    for (int i = 0; i < col * row; i++) {
        jint sides[4];
        for (int p = 0; p < 4; p++) {
            sides[p] = neighbour(i, p, col, row);
        }
        jintArray item = env->NewIntArray(4);
        env->SetIntArrayRegion(item, 0, 4, sides);
        env->SetObjectArrayElement(relation, i, item);
        env->DeleteLocalRef(item);
    }
    return relation;
}

// The joined group of cell index: every cell reached through neighbours that hold the image
// that relation expects on that side.
JNIEXPORT jintArray JNICALL Java_com_renmera_ui_MainUI_findRelation(JNIEnv *env, jobject,
        jint index, jintArray bmpIndex, jobjectArray relation, jint col, jint row) {
    int n = col * row;
    std::vector<jint> bmp(n);
    env->GetIntArrayRegion(bmpIndex, 0, n, bmp.data());
    std::vector<bool> seen(n, false);
    std::vector<jint> group, todo(1, index);
    seen[index] = true;
    while (!todo.empty()) {
        int cell = todo.back();
        todo.pop_back();
        group.push_back(cell);
        jintArray item = (jintArray) env->GetObjectArrayElement(relation, bmp[cell]);
        jint sides[4];
        env->GetIntArrayRegion(item, 0, 4, sides);
        env->DeleteLocalRef(item);
        for (int p = 0; p < 4; p++) {
            int next = neighbour(cell, p, col, row);
            if (sides[p] != -1 && next != -1 && !seen[next] && bmp[next] == sides[p]) {
                seen[next] = true;
                todo.push_back(next);
            }
        }
    }
    jintArray result = env->NewIntArray(group.size());
    env->SetIntArrayRegion(result, 0, group.size(), group.data());
    return result;
}

// True when shifting every cell of items by the drag from index to index2 leaves the grid.
JNIEXPORT jboolean JNICALL Java_com_renmera_ui_MainUI_isOutOfSize(JNIEnv *env, jobject,
        jint index, jint index2, jint col, jint row, jintArray items) {
    int dr = index2 / col - index / col, dc = index2 % col - index % col;
    int count = env->GetArrayLength(items);
    std::vector<jint> cells(count);
    env->GetIntArrayRegion(items, 0, count, cells.data());
    for (int i = 0; i < count; i++) {
        int r = cells[i] / col + dr, c = cells[i] % col + dc;
        if (r < 0 || r >= row || c < 0 || c >= col) {
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

}
