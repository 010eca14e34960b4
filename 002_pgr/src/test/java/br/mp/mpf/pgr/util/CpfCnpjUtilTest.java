/*
 * Checks the check-digit rules of CpfCnpjUtil for valid and invalid numbers, wrong lengths,
 * punctuation, repeated digits and null.
 */
package br.mp.mpf.pgr.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CpfCnpjUtilTest {

	@Test
	public void validaDigitosDeCpfECnpj() {
		assertTrue(CpfCnpjUtil.validarCpfCnpj("52998224725"));
		assertTrue(CpfCnpjUtil.validarCpfCnpj("12345678909")); // resto < 2: dígito 0
		// A 14-digit value is checked as a CNPJ.
		assertTrue(CpfCnpjUtil.validarCpfCnpj("11222333000181"));
		assertTrue(CpfCnpjUtil.validarCpf("191")); // completa com zeros: 00000000191
		assertTrue(CpfCnpjUtil.validarCnpj("60701190000104"));

		assertFalse(CpfCnpjUtil.validarCpfCnpj("52998224724"));
		assertFalse(CpfCnpjUtil.validarCpfCnpj("52998224717")); // só o primeiro dígito errado
		assertFalse(CpfCnpjUtil.validarCpfCnpj("11222333000182"));
		assertFalse(CpfCnpjUtil.validarCpfCnpj("11111111111")); // dígitos certos, mas repetido
		// Only bare digits are accepted, so the formatted form fails.
		assertFalse(CpfCnpjUtil.validarCpfCnpj("529.982.247-25"));
		// Ten digits is neither length, so it is rejected.
		assertFalse(CpfCnpjUtil.validarCpfCnpj("5299822472"));
		// Short input is padded, but 12 digits is too long.
		assertFalse(CpfCnpjUtil.validarCpf("529982247250"));
		assertFalse(CpfCnpjUtil.validarCpfCnpj(null));
		assertFalse(CpfCnpjUtil.validarCpf(null));
		assertFalse(CpfCnpjUtil.validarCnpj(null));
	}
}
