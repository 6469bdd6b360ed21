#!/usr/bin/env bash
# Stand-in setup for the tests: brings up MariaDB on 127.0.0.1:3306 where nothing answers there,
# then makes the test database, its user and the stand-in routines of schema.sql.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

answers() { (exec 3<>/dev/tcp/127.0.0.1/3306) 2>/dev/null; }

if ! answers; then
  if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
  fi
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for _ in $(seq 60); do answers && break; sleep 1; done
  answers || { echo "MariaDB did not start" >&2; exit 1; }
fi

mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS overpass CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'overpass'@'localhost' IDENTIFIED BY 'overpass';
CREATE USER IF NOT EXISTS 'overpass'@'127.0.0.1' IDENTIFIED BY 'overpass';
GRANT ALL ON overpass.* TO 'overpass'@'localhost';
GRANT ALL ON overpass.* TO 'overpass'@'127.0.0.1';
SQL
mariadb -uroot overpass < "$here/schema.sql"
