/*
 * Four fixed tables that turn raw error codes into two-digit journey codes. Communicate's error
 * sends read them, use 99 for any missing key, and add the hundreds of the last journey code.
 * Every value is at most 99, so adding those hundreds never changes the hundreds digit.
 */
package `in`.slike.player.v3core.commoncore

internal class ErrorCodes {
    companion object {
        /**
         * Read for ERROR.MEDIA. Several keys share a value: 1003 and 1004 both give 73, and 1000
         * and 1000000 both give 99, the same as a missing key.
         */
        val mediaErrorCodes = mapOf<Int, Int>(
            Pair(1000, 99),
            Pair(1001, 71),
            Pair(1002, 72),
            Pair(1003, 73),
            Pair(1004, 73),
            Pair(2000, 74),
            Pair(2005, 70),
            Pair(2006, 69),
            Pair(2001, 68),
            Pair(2002, 75),
            Pair(2004, 76),
            Pair(2007, 77),
            Pair(2008, 78),
            Pair(3001, 79),
            Pair(3002, 80),
            Pair(3003, 81),
            Pair(3004, 82),
            Pair(4001, 83),
            Pair(4002, 84),
            Pair(4003, 85),
            Pair(4004, 86),
            Pair(4005, 87),
            Pair(5001, 88),
            Pair(5002, 89),
            Pair(6000, 90),
            Pair(6001, 91),
            Pair(6002, 92),
            Pair(6003, 93),
            Pair(6004, 94),
            Pair(6005, 95),
            Pair(6006, 96),
            Pair(6007, 67),
            Pair(6008, 98),
            Pair(1000000, 99)
        )
        /**
         * Read for ERROR.HTTP. 413 and 414 both give 52, and 404 and 202 both give 54.
         */
        val httpErrorCodes = mapOf<Int, Int>(
            Pair(400, 50),
            Pair(401, 51),
            Pair(413, 52),
            Pair(414, 52),
            Pair(403, 53),
            Pair(404, 54),
            Pair(202, 54),
            Pair(407, 57),
            Pair(408, 58),
            Pair(500, 60),
            Pair(502, 61),
            Pair(503, 62),
            Pair(504, 63)
        )
        /**
         * Read for ERROR.OTHER. 409 and 502 give 99, which matches the result for a missing key.
         */
        val otherErrorCodes = mapOf<Int, Int>(
            Pair(16, 56),
            Pair(17, 56),
            Pair(209, 54),
            Pair(400, 54),
            Pair(404, 54),
            Pair(409, 99),
            Pair(501, 97),
            Pair(502, 99),
        )
        /**
         * Read by sendAdError. Many keys collapse to 71, so the resulting journey code alone
         * cannot tell those errors apart.
         */
        val adErrorCodes = mapOf<Int, Int>(
            Pair(100, 71),
            Pair(101, 71),
            Pair(102, 71),
            Pair(200, 73),
            Pair(201, 71),
            Pair(202, 74),
            Pair(300, 71),
            Pair(301, 75),
            Pair(302, 76),
            Pair(303, 77),
            Pair(400, 78),
            Pair(402, 96),
            Pair(403, 79),
            Pair(405, 71),
            Pair(500, 71),
            Pair(501, 80),
            Pair(502, 71),
            Pair(503, 81),
            Pair(602, 71),
            Pair(603, 71),
            Pair(900, 82),
            Pair(901, 83),
            Pair(1005, 84),
            Pair(1007, 85),
            Pair(1009, 72),
            Pair(1010, 86),
            Pair(1011, 71),
            Pair(1012, 87),
            Pair(1013, 88),
            Pair(1020, 89),
            Pair(1021, 90),
            Pair(1101, 91),
            Pair(1205, 92),
            Pair(1300, 71),
            Pair(2025, 93),
            Pair(2032, 94),
        )
    }

}
