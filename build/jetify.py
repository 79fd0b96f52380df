# Points a support-library build's class files at AndroidX (what Gradle's Jetifier does):
# rewrites the android.support names in each class's constant pool, in place.
import struct, sys, pathlib

MAP = [(b"android/support/v4/view/ViewPager", b"androidx/viewpager/widget/ViewPager"),
       (b"android/support/v4/widget/NestedScrollView", b"androidx/core/widget/NestedScrollView"),
       (b"android/support/v7/widget/RecyclerView", b"androidx/recyclerview/widget/RecyclerView"),
       (b"android/support/design/widget/AppBarLayout", b"com/google/android/material/appbar/AppBarLayout"),
       (b"android/support/design/widget/CoordinatorLayout", b"androidx/coordinatorlayout/widget/CoordinatorLayout"),
       (b"android/support/v4/view/", b"androidx/core/view/"), (b"android/support/v4/content/", b"androidx/core/content/"),
       (b"android/support/annotation/", b"androidx/annotation/")]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

for f in pathlib.Path(sys.argv[1]).rglob("*.class"):
    data = f.read_bytes()
    out, i, n = [data[:10]], 10, struct.unpack(">H", data[8:10])[0]
    k = 1
    while k < n:
        tag = data[i]
        if tag == 1:
            size = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + size]
            for old, new in MAP:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            i += 3 + size
        else:
            out.append(data[i:i + 1 + SIZES[tag]])
            i += 1 + SIZES[tag]
        k += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    f.write_bytes(b"".join(out))
