/*
 * Checks that `Context` derives the case folder, database file, send and text folders, computer
 * number and electoral flag from the case number alone. It also checks that a null number clears
 * them.
 */
package br.mp.mpf.pgr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * O caso atual: pastas e computador derivados do número do caso.
 */
public class ContextTest extends TesteBase {

    private Context context;

    @Before
    public void iniciar() {
        iniciarContexto();
        context = bean(Context.class);
    }

    @Test
    public void numeroCasoDefinePastasEComputador() {
        // For "100-PGR-000123-45": the folder is dadosValidador/100-PGR-000123-45, the database
        // file inside it has the same name, and the computer number is its first two
        // dash-separated parts, "100-PGR".
        context.setNumeroCaso("100-PGR-000123-45");
        File pastaCaso = new File(configurador.getPastaDadosValidador(), "100-PGR-000123-45");
        assertEquals(pastaCaso, context.getPastaCaso());
        assertEquals(new File(pastaCaso, "100-PGR-000123-45"), context.getArquivoCaso());
        assertEquals(new File(pastaCaso, "envio"), context.getPastaEnvio());
        assertEquals(new File(pastaCaso, "arqtxt"), context.getPastaArqTxt());
        assertEquals("100-PGR", context.getNumeroComputador());
        assertFalse(context.isEleitoral());

        // Clearing the number must clear the derived values too, not leave the previous case's.
        context.setNumeroCaso(null);
        assertNull(context.getPastaCaso());
        assertNull(context.getArquivoCaso());
        assertNull(context.getNumeroComputador());
        assertFalse(context.isEleitoral());
    }

    @Test
    public void eleitoralPeloPrefixoDoComputador() {
        // The "MPE" part of the computer number marks the case as electoral. The overload takes a
        // computer number directly, where "038-TSE" also counts.
        context.setNumeroCaso("001-MPE-000001-2024-17");
        assertTrue(context.isEleitoral());
        assertTrue(context.isEleitoral("038-TSE"));
    }

}
