/*
 * Holds a fixed table of named int constants and int arrays in one abstract class with no methods,
 * so other code only reads static fields and nothing here computes or changes a value. The scalar
 * fields fall into runs by the digit that ends their name, and within a run the values mostly rise
 * by one per letter, with several runs restarting at 0 so that many different names share a value.
 * The arrays list their entries in ascending order, and several arrays repeat, contain or overlap
 * one another's contents at shifted positions. No call order is needed beyond the class
 * initialization the JVM performs the first time an array field is read.
 */
package app.resources;

/**
 * Declared abstract, so new ResourceIds() does not compile; every member is static and is reached
 * through the class name. Each scalar is a static final int with a literal initializer, which
 * makes it a compile-time constant that javac copies into every class reading it, so after a value
 * here changes, each class using it must be recompiled or it keeps the old number. The arrays are
 * not compile-time constants: they are built once, during class initialization.
 */
public abstract class ResourceIds {
    /**
     * A0 through Z0 step by one from 8 to 33: Q0 = 24, so P0 is 23 and R0 is 25. The lowercase
     * 0-suffixed names further down start their own ranges instead of continuing at 34.
     */
    public static final int A0 = 8;
    /**
     * The 2-suffixed capitals climb by one from A2 = 3 to N2 = 16, then jump to O2 = 19 and P2 =
     * 20, so no name in this run holds 17 or 18. R2, S2 and T2 restart at 0, 1 and 2, and V2 to Y2
     * hold 1 to 4 before Z2 = 6 skips 5.
     */
    public static final int A2 = 3;
    /**
     * A4 = 24 continues directly from z4 = 23 further down, so the 4-suffixed names read c4 = 0 up
     * to z4 = 23, then A4 to D4 = 24 to 27, then E4 = 30 after a gap of two, up to I4 = 34. P4,
     * U4, W4 and Z4 stand apart, each set to 0.
     */
    public static final int A4 = 24;
    /**
     * The 6-suffixed capitals step by one from A6 = 5 to Z6 = 30: K6 is ten letters after A, so K6
     * = 15. The lowercase 6-names do not continue this run; see f6 below.
     */
    public static final int A6 = 5;
    /**
     * A7 to H7 hold 59 to 66, while the lowercase 7-names stop at z7 = 56, so no 7-suffixed name
     * holds 57 or 58. J7, K7 and L7 form a separate run from 0 to 2.
     */
    public static final int A7 = 59;
    public static final int B0 = 9;
    public static final int B2 = 4;
    /**
     * The 3-suffixed names restart at 0 in several short runs: B3 to D3, F3 to H3, q3 to s3 (0 to
     * 2 each), K3 to O3 (0 to 4), e3 to n3 (0 to 9), v3 and w3, y3 and z3. Seven 3-suffixed names
     * therefore equal 0 and seven equal 1, while a3, b3 and c3 sit apart at 7, 8 and 9.
     */
    public static final int B3 = 0;
    public static final int B4 = 25;
    public static final int B6 = 6;
    public static final int B7 = 60;
    public static final int C0 = 10;
    public static final int C2 = 5;
    public static final int C3 = 1;
    public static final int C4 = 26;
    public static final int C6 = 7;
    public static final int C7 = 61;
    public static final int D0 = 11;
    public static final int D2 = 6;
    public static final int D3 = 2;
    public static final int D4 = 27;
    public static final int D6 = 8;
    public static final int D7 = 62;
    /**
     * Unsuffixed capitals E to P run 0 to 11 and U to Z run 0 to 5. A bare letter is not always an
     * int: E to P and U to Z are ints, but A, B, C, D, Q, R, S and T are arrays. Likewise
     * lowercase l to s and v to x are ints, while a to k, t, u, y and z are arrays, so check the
     * declaration before using one.
     */
    public static final int E = 0;
    public static final int E0 = 12;
    public static final int E2 = 7;
    public static final int E4 = 30;
    /**
     * Because many names share a value (E, E5, F3, J7 and K3 are all 0), no two of them can both
     * be case labels in one switch statement; javac rejects the duplicate label. For the same
     * reason a value read at run time cannot be mapped back to a single name.
     */
    public static final int E5 = 0;
    public static final int E6 = 9;
    public static final int E7 = 63;
    public static final int F = 1;
    public static final int F0 = 13;
    public static final int F2 = 8;
    public static final int F3 = 0;
    public static final int F4 = 31;
    /**
     * The 5-suffixed capitals run one per letter from E5 = 0 to Z5 = 21; Q5 is twelve letters
     * after E, giving 12. Lowercase a5 to i5 run 1 to 9, and n5 to u5 restart at 0 to 7, so b5 and
     * p5 are both 2.
     */
    public static final int F5 = 1;
    public static final int F6 = 10;
    public static final int F7 = 64;
    public static final int G = 2;
    public static final int G0 = 14;
    public static final int G2 = 9;
    public static final int G3 = 1;
    public static final int G4 = 32;
    public static final int G5 = 2;
    public static final int G6 = 11;
    public static final int G7 = 65;
    public static final int H = 3;
    public static final int H0 = 15;
    public static final int H2 = 10;
    public static final int H3 = 2;
    public static final int H4 = 33;
    public static final int H5 = 3;
    public static final int H6 = 12;
    public static final int H7 = 66;
    public static final int I = 4;
    public static final int I0 = 16;
    public static final int I2 = 11;
    public static final int I4 = 34;
    public static final int I5 = 4;
    public static final int I6 = 13;
    public static final int J = 5;
    public static final int J0 = 17;
    public static final int J2 = 12;
    public static final int J5 = 5;
    public static final int J6 = 14;
    public static final int J7 = 0;
    public static final int K = 6;
    public static final int K0 = 18;
    public static final int K2 = 13;
    public static final int K3 = 0;
    public static final int K5 = 6;
    public static final int K6 = 15;
    public static final int K7 = 1;
    public static final int L = 7;
    public static final int L0 = 19;
    public static final int L2 = 14;
    public static final int L3 = 1;
    public static final int L5 = 7;
    public static final int L6 = 16;
    public static final int L7 = 2;
    public static final int M = 8;
    public static final int M0 = 20;
    /**
     * The 1-suffixed names form short runs from 0: M1 and N1, Q1 alone, S1 and T1, X1 to Z1, i1 to
     * o1 (0 to 6), r1 and s1, and u1 to w1. The run a1 to g1 instead starts at 34.
     */
    public static final int M1 = 0;
    public static final int M2 = 15;
    public static final int M3 = 2;
    public static final int M5 = 8;
    public static final int M6 = 17;
    public static final int N = 9;
    public static final int N0 = 21;
    public static final int N1 = 1;
    public static final int N2 = 16;
    public static final int N3 = 3;
    public static final int N5 = 9;
    public static final int N6 = 18;
    public static final int O = 10;
    public static final int O0 = 22;
    public static final int O2 = 19;
    public static final int O3 = 4;
    public static final int O5 = 10;
    public static final int O6 = 19;
    public static final int P = 11;
    public static final int P0 = 23;
    public static final int P2 = 20;
    public static final int P4 = 0;
    public static final int P5 = 11;
    public static final int P6 = 20;
    public static final int Q0 = 24;
    public static final int Q1 = 0;
    public static final int Q5 = 12;
    public static final int Q6 = 21;
    public static final int R0 = 25;
    public static final int R2 = 0;
    public static final int R5 = 13;
    public static final int R6 = 22;
    public static final int S0 = 26;
    public static final int S1 = 0;
    public static final int S2 = 1;
    public static final int S5 = 14;
    public static final int S6 = 23;
    public static final int T0 = 27;
    public static final int T1 = 1;
    public static final int T2 = 2;
    public static final int T5 = 15;
    public static final int T6 = 24;
    public static final int U = 0;
    public static final int U0 = 28;
    public static final int U4 = 0;
    public static final int U5 = 16;
    public static final int U6 = 25;
    public static final int V = 1;
    public static final int V0 = 29;
    public static final int V2 = 1;
    public static final int V5 = 17;
    public static final int V6 = 26;
    public static final int W = 2;
    public static final int W0 = 30;
    public static final int W2 = 2;
    public static final int W4 = 0;
    public static final int W5 = 18;
    public static final int W6 = 27;
    public static final int X = 3;
    public static final int X0 = 31;
    public static final int X1 = 0;
    public static final int X2 = 3;
    public static final int X5 = 19;
    public static final int X6 = 28;
    public static final int Y = 4;
    public static final int Y0 = 32;
    public static final int Y1 = 1;
    public static final int Y2 = 4;
    public static final int Y5 = 20;
    public static final int Y6 = 29;
    public static final int Z = 5;
    public static final int Z0 = 33;
    public static final int Z1 = 2;
    public static final int Z2 = 6;
    public static final int Z4 = 0;
    public static final int Z5 = 21;
    public static final int Z6 = 30;
    /**
     * Lowercase a0 to o0 run 6 to 20, so they overlap the capital run rather than extending it: c0
     * = 8 equals A0, and o0 = 20 equals M0. A further run, s0 to z0, covers 0 to 7, so a0 and y0
     * are both 6.
     */
    public static final int a0 = 6;
    public static final int a1 = 34;
    public static final int a3 = 7;
    public static final int a5 = 1;
    public static final int a6 = 22;
    /**
     * a7 to z7 step one per letter from 31 to 56. For example, r is 17 letters after a, so r7 = 31
     * + 17 = 48.
     */
    public static final int a7 = 31;
    public static final int b0 = 7;
    public static final int b1 = 35;
    public static final int b3 = 8;
    public static final int b5 = 2;
    public static final int b6 = 23;
    public static final int b7 = 32;
    public static final int c0 = 8;
    public static final int c1 = 36;
    public static final int c3 = 9;
    /**
     * c4 starts the run of one per letter that ends at z4 = 23; k is 8 letters after c, so k4 = 8.
     */
    public static final int c4 = 0;
    public static final int c5 = 3;
    public static final int c6 = 24;
    public static final int c7 = 33;
    public static final int d0 = 9;
    public static final int d1 = 37;
    public static final int d4 = 1;
    public static final int d5 = 4;
    public static final int d6 = 25;
    public static final int d7 = 34;
    public static final int e0 = 10;
    /**
     * e1 = 39 follows d1 = 37, so no name in the a1 to g1 run holds 38; f1 and g1 then continue at
     * 40 and 41.
     */
    public static final int e1 = 39;
    public static final int e3 = 0;
    public static final int e4 = 2;
    public static final int e5 = 5;
    public static final int e7 = 35;
    public static final int f0 = 11;
    public static final int f1 = 40;
    public static final int f3 = 1;
    public static final int f4 = 3;
    public static final int f5 = 6;
    /**
     * f6 to p6 restart at 0 and reach 10; after that, q6 = 12 and r6 = 14 each skip a value.
     * Separately, t6 is 0, and v6 to z6 run 0 to 4.
     */
    public static final int f6 = 0;
    public static final int f7 = 36;
    public static final int g0 = 12;
    public static final int g1 = 41;
    public static final int g3 = 2;
    public static final int g4 = 4;
    public static final int g5 = 7;
    public static final int g6 = 1;
    public static final int g7 = 37;
    public static final int h0 = 13;
    public static final int h3 = 3;
    public static final int h4 = 5;
    public static final int h5 = 8;
    public static final int h6 = 2;
    public static final int h7 = 38;
    public static final int i0 = 14;
    public static final int i1 = 0;
    public static final int i3 = 4;
    public static final int i4 = 6;
    public static final int i5 = 9;
    public static final int i6 = 3;
    public static final int i7 = 39;
    public static final int j0 = 15;
    public static final int j1 = 1;
    public static final int j3 = 5;
    public static final int j4 = 7;
    public static final int j6 = 4;
    public static final int j7 = 40;
    public static final int k0 = 16;
    public static final int k1 = 2;
    public static final int k3 = 6;
    public static final int k4 = 8;
    public static final int k6 = 5;
    public static final int k7 = 41;
    /**
     * l to s hold 0 to 7 and v to x hold 0 to 2, repeating the values of E to L and E to G. As a
     * result, l, v, E and U are all 0.
     */
    public static final int l = 0;
    public static final int l0 = 17;
    public static final int l1 = 3;
    public static final int l3 = 7;
    public static final int l4 = 9;
    public static final int l6 = 6;
    public static final int l7 = 42;
    public static final int m = 1;
    public static final int m0 = 18;
    public static final int m1 = 4;
    public static final int m3 = 8;
    public static final int m4 = 10;
    public static final int m6 = 7;
    public static final int m7 = 43;
    public static final int n = 2;
    public static final int n0 = 19;
    public static final int n1 = 5;
    public static final int n3 = 9;
    public static final int n4 = 11;
    /**
     * n5 restarts the 5-suffixed lowercase names at 0 after i5 = 9, running to u5 = 7; the letters
     * j to m carry no 5-suffixed name.
     */
    public static final int n5 = 0;
    public static final int n6 = 8;
    public static final int n7 = 44;
    public static final int o = 3;
    public static final int o0 = 20;
    public static final int o1 = 6;
    public static final int o4 = 12;
    public static final int o5 = 1;
    public static final int o6 = 9;
    public static final int o7 = 45;
    public static final int p = 4;
    public static final int p4 = 13;
    public static final int p5 = 2;
    public static final int p6 = 10;
    public static final int p7 = 46;
    public static final int q = 5;
    public static final int q3 = 0;
    public static final int q4 = 14;
    public static final int q5 = 3;
    public static final int q6 = 12;
    public static final int q7 = 47;
    public static final int r = 6;
    public static final int r1 = 0;
    public static final int r3 = 1;
    public static final int r4 = 15;
    public static final int r5 = 4;
    public static final int r6 = 14;
    public static final int r7 = 48;
    public static final int s = 7;
    public static final int s0 = 0;
    public static final int s1 = 1;
    public static final int s3 = 2;
    public static final int s4 = 16;
    public static final int s5 = 5;
    public static final int s7 = 49;
    public static final int t0 = 1;
    public static final int t2 = 0;
    public static final int t4 = 17;
    public static final int t5 = 6;
    /**
     * t6 and v6 are both 0, so the same value appears at the start of two separate short runs in
     * the 6-suffixed lowercase names.
     */
    public static final int t6 = 0;
    public static final int t7 = 50;
    public static final int u0 = 2;
    public static final int u1 = 0;
    public static final int u2 = 1;
    public static final int u4 = 18;
    public static final int u5 = 7;
    public static final int u7 = 51;
    /**
     * v, w and x are ints holding 0, 1 and 2, although the neighbouring single letters t, u, y and
     * z are arrays.
     */
    public static final int v = 0;
    public static final int v0 = 3;
    public static final int v1 = 1;
    public static final int v2 = 2;
    public static final int v3 = 0;
    public static final int v4 = 19;
    public static final int v6 = 0;
    public static final int v7 = 52;
    public static final int w = 1;
    public static final int w0 = 4;
    public static final int w1 = 2;
    public static final int w3 = 1;
    public static final int w4 = 20;
    public static final int w6 = 1;
    public static final int w7 = 53;
    public static final int x = 2;
    public static final int x0 = 5;
    public static final int x2 = 0;
    public static final int x4 = 21;
    public static final int x6 = 2;
    public static final int x7 = 54;
    public static final int y0 = 6;
    public static final int y2 = 1;
    public static final int y3 = 0;
    public static final int y4 = 22;
    public static final int y6 = 3;
    public static final int y7 = 55;
    public static final int z0 = 7;
    public static final int z2 = 2;
    public static final int z3 = 1;
    public static final int z4 = 23;
    public static final int z6 = 4;
    public static final int z7 = 56;
    /**
     * a holds 29 entries in ascending order, so valid indexes run from 0 to 28. That order lets
     * java.util.Arrays.binarySearch locate an entry, for example 2130969021 at index 12, but only
     * while the order is kept. The same value also sits in k, R, J1, K1, O1, w2, Z3, b4 and m5 at
     * other positions, so an index means something only for the array it came from.
     */
    public static final int[] a = {2130968657, 2130968664, 2130968665, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968944, 2130968968, 2130968969, 2130969021, 2130969133, 2130969140, 2130969146, 2130969147, 2130969151, 2130969165, 2130969188, 2130969304, 2130969414, 2130969465, 2130969484, 2130969485, 2130969583, 2130969587, 2130969706, 2130969719};
    /**
     * b and c hold one value each. b's value also opens G1, n2 and b4, and c's value opens q0.
     */
    public static final int[] b = {16842931};
    public static final int[] c = {16843071};
    /**
     * d has length 0: a for-each loop over it runs no iterations, and reading d[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] d = new int[0];
    /**
     * e shares its first two entries with a (a[0] and a[1]), but its index 2 holds 2130968840,
     * which a does not contain. Positions therefore agree between e and a only up to index 1.
     */
    public static final int[] e = {2130968657, 2130968664, 2130968840, 2130969133, 2130969587, 2130969719};
    public static final int[] f = {2130969047, 2130969171};
    public static final int[] g = {16842994, 2130968715, 2130968716, 2130969293, 2130969294, 2130969410, 2130969536, 2130969540};
    /**
     * h and x5 hold the same six values in the same order but are separate array objects: h == x5
     * is false, while java.util.Arrays.equals(h, x5) is true.
     */
    public static final int[] h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * The value 16843161 is at index 1 here, at index 0 in j, and is the only entry of y5.
     */
    public static final int[] i = {16842960, 16843161};
    public static final int[] j = {16843161, 16843849, 16843850, 16843851};
    public static final int[] k = {16842964, 16843919, 16844096, 2130969021, 2130969048, 2130969283, 2130969284, 2130969573};
    /**
     * t and u each hold a short ascending run of large values; u's three entries, 2130969280 to
     * 2130969282, are consecutive.
     */
    public static final int[] t = {2130969567, 2130969568, 2130969570, 2130969571};
    public static final int[] u = {2130969280, 2130969281, 2130969282};
    public static final int[] y = {16843033, 2130969558, 2130969704, 2130969705};
    public static final int[] z = {16843074, 2130969700, 2130969701, 2130969702};
    public static final int[] A = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * B has 22 entries, and its last four (from 2130969112 to 2130969684) are the last four of e6,
     * in the same order. B[18] therefore equals e6[12].
     */
    public static final int[] B = {16842804, 2130968651, 2130968652, 2130968653, 2130968654, 2130968655, 2130969000, 2130969001, 2130969002, 2130969003, 2130969005, 2130969006, 2130969007, 2130969008, 2130969025, 2130969081, 2130969112, 2130969121, 2130969215, 2130969286, 2130969635, 2130969684};
    /**
     * C begins with two smaller values and then lists large ones in ascending order. The run
     * 2130968576 to 2130968588 skips 2130968589, which appears in Q3 instead, so a binary search
     * for that value in C returns a negative insertion point.
     */
    public static final int[] C = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968613, 2130968616, 2130968617, 2130968618, 2130968619, 2130968650, 2130968690, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968718, 2130968719, 2130968784, 2130968794, 2130968853, 2130968854, 2130968855, 2130968857, 2130968858, 2130968859, 2130968860, 2130968877, 2130968879, 2130968890, 2130968916, 2130968959, 2130968964, 2130968965, 2130968971, 2130968976, 2130969012, 2130969013, 2130969017, 2130969018, 2130969020, 2130969146, 2130969163, 2130969289, 2130969290, 2130969291, 2130969292, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969441, 2130969442, 2130969443, 2130969464, 2130969466, 2130969489, 2130969491, 2130969492, 2130969493, 2130969510, 2130969515, 2130969517, 2130969518, 2130969551, 2130969552, 2130969599, 2130969658, 2130969660, 2130969661, 2130969662, 2130969664, 2130969665, 2130969666, 2130969667, 2130969673, 2130969674, 2130969721, 2130969722, 2130969724, 2130969725, 2130969770, 2130969780, 2130969781, 2130969782, 2130969783, 2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789};
    public static final int[] D = {2130968658, 2130968668, 2130968669, 2130968671, 2130968672, 2130968673, 2130969148, 2130969149, 2130969352, 2130969421, 2130969768, 2130969769};
    public static final int[] Q = {16843065, 2130969138, 2130969166, 2130969379, 2130969528, 2130969530, 2130969733, 2130969736, 2130969738};
    public static final int[] R = {2130968666, 2130969021, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969141, 2130969413, 2130969434, 2130969436, 2130969437};
    public static final int[] S = {16843072, 2130969182};
    /**
     * T has 22 entries, and f2 is the contiguous slice T[13] to T[19]: f2[i] equals T[i + 13] for
     * i from 0 to 6. For example, f2[0] = T[13] = 2130969309.
     */
    public static final int[] T = {16843039, 16843040, 16843840, 2130968666, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968686, 2130968687, 2130968688, 2130969128, 2130969309, 2130969310, 2130969311, 2130969434, 2130969436, 2130969437, 2130969440, 2130969521, 2130969524};
    public static final int[] p0 = {2130968623};
    /**
     * q0 opens with the two values that make up S's first entry and c's only entry, 16843071 and
     * 16843072, followed by large values only.
     */
    public static final int[] q0 = {16843071, 16843072, 2130968722, 2130968723, 2130968724, 2130968726, 2130968727, 2130968728, 2130968907, 2130968908, 2130968910, 2130968911, 2130968913};
    public static final int[] r0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968787, 2130968788, 2130968792, 2130968793, 2130968795, 2130968796, 2130968797, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968810, 2130968811, 2130968812, 2130968814, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130969037, 2130969139, 2130969152, 2130969157, 2130969500, 2130969521, 2130969524, 2130969532, 2130969675, 2130969685};
    /**
     * h1 and Q2 share their last entries, 2130969519 and 2130969543, but h1 puts 2130969541
     * between them, so the shared values sit at indexes 4 and 6 in h1 and at 1 and 2 in Q2.
     */
    public static final int[] h1 = {2130968786, 2130968806, 2130968807, 2130968808, 2130969519, 2130969541, 2130969543};
    public static final int[] p1 = {2130969167, 2130969169, 2130969170};
    public static final int[] q1 = {2130968829, 2130968832};
    public static final int[] t1 = {2130968830, 2130969340, 2130969520};
    public static final int[] x1 = {2130968844, 2130968845, 2130968846, 2130968914, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969066, 2130969123, 2130969355, 2130969505, 2130969507, 2130969574, 2130969706, 2130969708, 2130969709, 2130969716, 2130969720};
    public static final int[] y1 = {2130969224, 2130969225};
    public static final int[] z1 = {16843173, 16843551, 16844359, 2130968624, 2130969211};
    public static final int[] A1 = {16843015, 2130968713, 2130968720, 2130968721};
    /**
     * B1 and E1 agree through index 12, after which E1 inserts 16843189 and 16843190. As a result,
     * 16843551 is B1[13] but E1[15], and later entries shift by at least two.
     */
    public static final int[] B1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968675, 2130968676, 2130968677, 2130968779, 2130968897, 2130968999, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969404, 2130969405, 2130969449, 2130969457, 2130969742, 2130969744, 2130969771};
    /**
     * C1 opens with 16842948, like B1 and E1, but then diverges at index 1 (16842965). It ends
     * with 2130969279, a value that neither B1 nor E1 contains.
     */
    public static final int[] C1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968675, 2130968676, 2130968677, 2130968779, 2130968894, 2130968897, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969218, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969279};
    public static final int[] D1 = {2130968899, 2130969462};
    /**
     * Compared with B1, E1 also inserts 2130968958 between 2130968897 and 2130968999 and omits
     * B1's last entry, 2130969771. The two arrays therefore cannot be indexed interchangeably.
     */
    public static final int[] E1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968675, 2130968676, 2130968677, 2130968779, 2130968897, 2130968958, 2130968999, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969404, 2130969405, 2130969449, 2130969457, 2130969742, 2130969744};
    public static final int[] F1 = {2130969210, 2130969572};
    public static final int[] G1 = {16842931, 2130969221, 2130969222, 2130969223, 2130969268, 2130969277, 2130969278};
    public static final int[] H1 = {2130968649, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968945, 2130968946};
    public static final int[] I1 = {2130968647, 2130968648, 2130968674, 2130968852, 2130969004, 2130969127, 2130969550, 2130969688};
    /**
     * J1 holds only 2130969021, the value found at a[12] and in several other arrays.
     */
    public static final int[] J1 = {2130969021};
    public static final int[] K1 = {2130968843, 2130969021, 2130969058, 2130969139, 2130969532, 2130969537};
    /**
     * P1 holds exactly L1's first entry, so P1[0] equals L1[0], and P1 has no index 1.
     */
    public static final int[] L1 = {2130968678, 2130968679};
    public static final int[] O1 = {16842766, 2130968666, 2130968667, 2130968689, 2130969021, 2130969037, 2130969072, 2130969073, 2130969139, 2130969150, 2130969354, 2130969482, 2130969500, 2130969521, 2130969524, 2130969532, 2130969764};
    public static final int[] P1 = {2130968678};
    public static final int[] R1 = {2130969199, 2130969287};
    public static final int[] U1 = {2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119};
    public static final int[] V1 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969111, 2130969120, 2130969121, 2130969122, 2130969762};
    public static final int[] W1 = {16843017, 16843264, 2130969124};
    /**
     * b2 is a2 without its middle entry, so a2[1] is 16842960 while b2[1] is 16842961; only index
     * 0 agrees between them.
     */
    public static final int[] a2 = {16842755, 16842960, 16842961};
    public static final int[] b2 = {16842755, 16842961};
    public static final int[] c2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] d2 = {16843173, 16844052};
    public static final int[] e2 = {2130968626, 2130968707, 2130968915, 2130968935, 2130969432, 2130969501, 2130969502, 2130969503, 2130969773};
    public static final int[] f2 = {2130969309, 2130969310, 2130969311, 2130969434, 2130969436, 2130969437, 2130969440};
    /**
     * g2 has 18 entries and starts with the ten consecutive values from 16843551 to 16843560. The
     * O7 array further down repeats g2[1] to g2[11].
     */
    public static final int[] g2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968937, 2130969126, 2130969404, 2130969406, 2130969742, 2130969744};
    /**
     * h2 and j2 both have 20 entries and share their first 16. After that, h2 holds 2130969775 to
     * 2130969778 while j2 holds 2130969774 to 2130969777, so 2130969775 is h2[16] but j2[17].
     */
    public static final int[] h2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968937, 2130969126, 2130969404, 2130969406, 2130969742, 2130969744, 2130969775, 2130969776, 2130969777, 2130969778};
    public static final int[] i2 = {2130968937, 2130968999, 2130969126, 2130969208, 2130969406, 2130969449, 2130969451, 2130969452, 2130969453, 2130969454, 2130969544, 2130969742};
    public static final int[] j2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968937, 2130969126, 2130969404, 2130969406, 2130969742, 2130969744, 2130969774, 2130969775, 2130969776, 2130969777};
    public static final int[] k2 = {2130969126, 2130969406, 2130969407, 2130969408, 2130969423, 2130969425, 2130969426, 2130969746, 2130969747, 2130969748};
    /**
     * l2 follows the long run 2130969226 to 2130969276 shared with B1, C1 and E1, but it skips
     * 2130969257 within that run.
     */
    public static final int[] l2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968675, 2130968676, 2130968677, 2130968779, 2130968897, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969353, 2130969357, 2130969378, 2130969382};
    public static final int[] m2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968969, 2130968974, 2130969358, 2130969531};
    public static final int[] n2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] o2 = {2130969164, 2130969168};
    public static final int[] p2 = {16843436, 16843437};
    public static final int[] q2 = {2130968659, 2130968660, 2130968661, 2130968662};
    public static final int[] r2 = {2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317};
    public static final int[] s2 = {16843296, 2130969538, 2130969539};
    public static final int[] w2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968666, 2130968667, 2130968923, 2130969021, 2130969151, 2130969153, 2130969154, 2130969155, 2130969158, 2130969159, 2130969500, 2130969521, 2130969524, 2130969575, 2130969576};
    public static final int[] Q2 = {2130968785, 2130969519, 2130969543};
    /**
     * U2 ends with 2130969792. An int tops out at 2147483647, so adding more than 16513855 to that
     * entry overflows to a negative number. Likewise, the sum of two of these large entries wraps:
     * 2130968657 + 2130968657 gives -33029982.
     */
    public static final int[] U2 = {16843277, 2130968947, 2130968948, 2130968949, 2130968950, 2130969420, 2130969490, 2130969790, 2130969791, 2130969792};
    public static final int[] d3 = {16843191, 16843192, 16843193, 16843194, 2130969180, 2130969192, 2130969193, 2130969200, 2130969201, 2130969205};
    public static final int[] o3 = {16843237, 2130968725, 2130968787, 2130968789, 2130968790, 2130968791, 2130968792, 2130969500, 2130969521, 2130969524, 2130969569, 2130969575, 2130969576};
    public static final int[] p3 = {2130968720, 2130968778, 2130969765};
    public static final int[] t3 = {2130968970, 2130968972, 2130968973, 2130968975, 2130969216};
    public static final int[] u3 = {2130968720, 2130969765};
    /**
     * x3 holds the pair 2130969521 and 2130969524, which also appears as adjacent entries in T,
     * r0, O1, w2, o3, j5, b4 and u6.
     */
    public static final int[] x3 = {2130969521, 2130969524};
    /**
     * A3 and E3 differ only in their first entry (16843958 against 16842804). Their indexes 1 and
     * 2 hold the same values.
     */
    public static final int[] A3 = {16843958, 16844159, 2130969286};
    public static final int[] E3 = {16842804, 16844159, 2130969286};
    public static final int[] I3 = {2130968831, 2130969209};
    public static final int[] J3 = {2130969305, 2130969307, 2130969413, 2130969584, 2130969707};
    public static final int[] P3 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] Q3 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968625, 2130968900, 2130969158, 2130969159, 2130969422, 2130969529, 2130969727};
    public static final int[] R3 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969481, 2130969577};
    public static final int[] S3 = {2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388};
    public static final int[] T3 = {2130968628, 2130968999, 2130969403, 2130969405, 2130969449, 2130969742};
    public static final int[] U3 = {2130969424, 2130969427};
    public static final int[] V3 = {2130968631, 2130968936, 2130969218, 2130969389, 2130969404, 2130969533};
    public static final int[] W3 = {2130968951, 2130969219};
    public static final int[] X3 = {2130969632, 2130969633, 2130969634};
    public static final int[] Y3 = {16843093, 16843097, 16843173, 2130969308, 2130969521};
    public static final int[] Z3 = {2130968666, 2130969021, 2130969178, 2130969179, 2130969184, 2130969185, 2130969189, 2130969190, 2130969191, 2130969203, 2130969204, 2130969205, 2130969214, 2130969375};
    public static final int[] a4 = {2130969132, 2130969187, 2130969376, 2130969434, 2130969440};
    /**
     * b4 has 35 entries. It opens with b's only value, 16842931, and also contains the x3 pair at
     * indexes 28 and 29.
     */
    public static final int[] b4 = {16842931, 16842964, 16842973, 16843039, 2130968692, 2130968972, 2130968973, 2130969010, 2130969021, 2130969132, 2130969179, 2130969181, 2130969183, 2130969184, 2130969185, 2130969186, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969202, 2130969205, 2130969206, 2130969375, 2130969521, 2130969524, 2130969578, 2130969579, 2130969580, 2130969581, 2130969728};
    public static final int[] J4 = {2130968828, 2130969631};
    public static final int[] K4 = {2130968996, 2130968997, 2130968998, 2130969285, 2130969349, 2130969356, 2130969409, 2130969418, 2130969428, 2130969729, 2130969730, 2130969731};
    public static final int[] L4 = {16843126, 16843465, 2130969431};
    public static final int[] M4 = {2130969566};
    public static final int[] N4 = {16842972, 16843551, 2130969257, 2130969404, 2130969771};
    public static final int[] O4 = {2130969340};
    public static final int[] Q4 = {2130969380, 2130969767};
    public static final int[] R4 = {2130969433, 2130969439};
    public static final int[] S4 = {16842948, 16842987, 16842993, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969220, 2130969499, 2130969549, 2130969559};
    public static final int[] T4 = {2130969173};
    public static final int[] V4 = {2130968685};
    public static final int[] X4 = {16842970, 16843039, 16843296, 16843364, 2130968833, 2130968893, 2130968952, 2130969129, 2130969160, 2130969217, 2130969486, 2130969487, 2130969508, 2130969509, 2130969582, 2130969591, 2130969772};
    public static final int[] Y4 = {2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928};
    public static final int[] j5 = {2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130969521, 2130969524, 2130969575, 2130969576};
    public static final int[] k5 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969130, 2130969131, 2130969212, 2130969213, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969697, 2130969698, 2130969699, 2130969703, 2130969733, 2130969734, 2130969735, 2130969737};
    public static final int[] l5 = {2130969546, 2130969547, 2130969548};
    public static final int[] m5 = {16843039, 2130968610, 2130968629, 2130968663, 2130968666, 2130968667, 2130969021, 2130969350};
    public static final int[] v5 = {16842930, 16843126, 16843131, 16843362, 2130969465};
    public static final int[] w5 = {16842960, 2130968898};
    /**
     * x5 equals h entry for entry; see the note on h about comparing the two.
     */
    public static final int[] x5 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] y5 = {16843161};
    public static final int[] z5 = {2130968953};
    public static final int[] A5 = {16843044, 16843045, 16843074, 2130969535, 2130969557, 2130969595, 2130969596, 2130969600, 2130969694, 2130969695, 2130969696, 2130969732, 2130969739, 2130969740};
    public static final int[] B5 = {2130969765};
    public static final int[] C5 = {16842754, 16842994, 16843087};
    /**
     * D5 has 26 entries. Its first 22 are the consecutive values 2130969603 to 2130969624, after
     * which 2130969625 and 2130969627 are skipped, so D5[22] is 2130969626.
     */
    public static final int[] D5 = {2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610, 2130969611, 2130969612, 2130969613, 2130969614, 2130969615, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624, 2130969626, 2130969628, 2130969629, 2130969630};
    /**
     * e6 starts with twelve smaller values, and its last four are the same last four entries as B.
     */
    public static final int[] e6 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969112, 2130969121, 2130969635, 2130969684};
    public static final int[] s6 = {2130969679};
    public static final int[] u6 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969049, 2130969134, 2130969135, 2130969136, 2130969137, 2130969142, 2130969143, 2130969144, 2130969145, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969459, 2130969460, 2130969461, 2130969478, 2130969479, 2130969480, 2130969521, 2130969524, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969588, 2130969589, 2130969590};
    public static final int[] I7 = {16842804, 2130969035, 2130969036};
    public static final int[] M7 = {16842927, 16843072, 2130968714, 2130968841, 2130968842, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130969304, 2130969306, 2130969351, 2130969375, 2130969411, 2130969412, 2130969465, 2130969583, 2130969585, 2130969586, 2130969706, 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969717, 2130969718};
    public static final int[] N7 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968666};
    /**
     * O7 is g2 without its first entry: O7[i] equals g2[i + 1] for i from 0 to 10, so O7[0] is
     * 16843552.
     */
    public static final int[] O7 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
    public static final int[] P7 = {16842960, 2130968656, 2130968895, 2130968896, 2130969015, 2130969219, 2130969401, 2130969449, 2130969560, 2130969741, 2130969743};
    public static final int[] Q7 = {2130968898, 2130969495, 2130969496, 2130969497, 2130969498};
    public static final int[] R7 = {16842752, 16842970, 2130969435, 2130969438, 2130969686};
    public static final int[] S7 = {16842964, 2130968666, 2130968667};
    /**
     * T7's only value, 16842948, is also the first entry of B1, C1, E1, l2 and S4, and is m2[1].
     */
    public static final int[] T7 = {16842948};
    /**
     * U7 starts with 16842960, which is also i[0], a2[1], w5[0], P7[0] and P3[2], followed by the
     * two consecutive values 16842994 and 16842995.
     */
    public static final int[] U7 = {16842960, 16842994, 16842995};
}
