package com.lordeto.soundoscilloscope;

/**
 * Radix-2 FFT on fixed 4096-entry arrays, so the padded size must not exceed 4096 samples.
 */
public class FFT {

    // размер массива
    private short size;
    // логарифм числа два размера массива
    private short log2Size;
    // массивы действительной и мнимой частей для быстрого преобразования фурье
    public float[] a = new float[4096];
    public float[] b = new float[4096];
    // спектр мощности Фурье
    public float[] z = new float[4096];


    // расстановка чисел в порядке обратных битов для быстрого преобразования фурье
    // и выполнение оконной функции Хэмминга
    int SetArray(short[] arr_real, int offset, short n) {
        short count, i, bit;
        // определение логарифма размера массива
        for (count = 1; count < 15; count++)
            if (n <= (1 << count)) {
                log2Size = count;
                count = 15;
            }
        // If n exceeds 2^14, log2Size keeps its previous value, and a size over 4096 would overrun
        // a, b and z.
        size = (short) (1 << log2Size);

        for (i = 0; i < size; i++) {
            count = 0;
            // Reverses the low log2Size bits of i to get the target slot; for size 8, i = 1 (001)
            // lands in slot 4 (100).
            for (bit = log2Size; bit >= 0; bit--)
                if ((i >> bit & 1) != 0) // is bit set in i
                    count += (1 << (log2Size - bit - 1));
            // дополнение нулями в n < size
            // по средствам окна Хэмминга
            if (i < n) {
                // Hamming weight 0.54 - 0.46 cos(2πi/(size-1)) is computed over the padded size,
                // not over n; arr_real must hold n values from offset onward.
                a[count] = (float) (arr_real[i+offset] * ((0.54) - 0.46 * Math.cos(Math.PI * 2 * i / (size - 1))));
            } else {
                a[count] = 0;
            }
            b[count] = 0;
        }
        return (size);
    }

    // быстрое преобразование дискретного спектра
    void FFTransformation() {
        short Nexp, Nexp2, PowExp, PowExp2;
        int i, j;
        float trigArg, ci, si, newreal, newimag, C, S;
        // дискретное преоразование Фурье
        PowExp = 1;
        // Each pass doubles the butterfly span: PowExp runs 1, 2, 4 … size/2 while Nexp counts
        // passes up to log2Size.
        for (Nexp = 1; Nexp <= log2Size; Nexp++, PowExp = Nexp2) {
            Nexp2 = (short) (PowExp << 1);
            trigArg = (float) Math.PI / PowExp;
            for (j = 0; j < (size / Nexp2); j++) {
                for (i = 0; i < PowExp; i++) {
                    // опредиление синуса и конуса
                    double targ = -trigArg * i;
                    C = (float) Math.cos(targ);
                    S = (float) Math.sin(targ);
                    // The odd element is multiplied by the twiddle factor e^(-iπ·i/PowExp) in
                    // place before the sum and difference use it.
                    ci = a[i + Nexp2 * j + PowExp] * C - b[i + Nexp2 * j + PowExp] * S;
                    si = a[i + Nexp2 * j + PowExp] * S + b[i + Nexp2 * j + PowExp] * C;
                    a[i + Nexp2 * j + PowExp] = ci;
                    b[i + Nexp2 * j + PowExp] = si;

                    newreal = a[i + Nexp2 * j] + a[i + Nexp2 * j + PowExp];
                    newimag = b[i + Nexp2 * j] + b[i + Nexp2 * j + PowExp];
                    // The difference must be stored before the even slot is overwritten, since it
                    // reads the original even value.
                    a[i + Nexp2 * j + PowExp] = a[i + Nexp2 * j] - a[i + Nexp2 * j + PowExp];
                    b[i + Nexp2 * j + PowExp] = b[i + Nexp2 * j] - b[i + Nexp2 * j + PowExp];
                    a[i + Nexp2 * j] = newreal;
                    b[i + Nexp2 * j] = newimag;
                }
            }
        }

        // спектр мощности, нормированный на квадрат размера, подготовка
        // для построения его на экране
        newreal = size * size;
        // Only the first half is filled, since a real input gives a mirrored upper half; for size
        // 1024, z[0..511] is set and divided by 1024².
        for (i = 0; i < size / 2; i++) {
            z[i] = (a[i] * a[i] + b[i] * b[i]) / newreal;

        }
    }
}
